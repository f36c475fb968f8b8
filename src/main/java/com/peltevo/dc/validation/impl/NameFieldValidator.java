/*
 * Checks a name field against NameRule on every text change, and shows the configured error while
 * the name fails.
 */
package com.peltevo.dc.validation.impl;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;

import com.peltevo.dc.R;
import com.peltevo.dc.validation.FieldValidator;

public class NameFieldValidator extends FieldValidator {

    private final NameRule rule = new NameRule();

    /**
     * True at the start and reset to true after each change, so onTextChanged validates every
     * edit. Example: typing "a!" fails and keeps the error, and deleting the "!" passes and clears
     * it.
     */
    private boolean hasError = true;

    public NameFieldValidator(@NonNull TextInputEditText tiet) {
        this(tiet, R.string.error_invalid_name);
    }

    public NameFieldValidator(@NonNull TextInputEditText tiet, @StringRes int errorMsgId) {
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
        }
    }

    public boolean validate() {
        hasError = !rule.isValid(getText());
        showError(hasError);
        // The result reads the field's error state, which showError(false) clears.
        return !isInvalid();
    }
}
