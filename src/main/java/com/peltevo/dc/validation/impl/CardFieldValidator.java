/*
 * Checks a card number with CardNumberRule as the user types, and marks the field with an error
 * while the number fails. Each edit that leaves the text valid passes the text to listener.
 */
package com.peltevo.dc.validation.impl;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;

import com.peltevo.dc.R;
import com.peltevo.dc.validation.FieldValidator;
import com.peltevo.dc.validation.ValidTextListener;

public class CardFieldValidator extends FieldValidator {
    private final CardNumberRule rule = new CardNumberRule();
    /**
     * Starts true, so the first change is validated. afterTextChanged sets it back to true after
     * each pass, so every edit is checked again. Example: typing a valid number makes
     * onTextChanged clear the flag, then afterTextChanged sets it again and notifies listener.
     */
    private boolean hasError = true;
    private ValidTextListener listener;

    public CardFieldValidator(@NonNull TextInputEditText tiet) {
        this(tiet, R.string.error_invalid_card);
    }

    public CardFieldValidator(@NonNull TextInputEditText tiet, @StringRes int errorMsgId) {
        super(tiet, tiet.getContext().getString(errorMsgId));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasError) {
            validate();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!hasError) {
            hasError = true;

            if (listener != null) {
                listener.onTextConfirmed(getText());
            }
        }
    }

    public boolean validate() {
        hasError = !rule.isValid(getText());
        showError(hasError);
        // Reads the field's error, which showError(false) has just cleared, so this is true only
        // when the rule passed.
        return !isInvalid();
    }
}
