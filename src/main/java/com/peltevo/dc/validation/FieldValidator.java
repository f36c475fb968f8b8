/*
 * Base TextWatcher for one input field. The error state lives in the field itself: showError sets
 * or clears the field's error using the message given at construction, and isInvalid only reports
 * whether an error is currently set. Subclasses supply the watcher callbacks and the rule.
 */
package com.peltevo.dc.validation;

import android.support.design.widget.TextInputEditText;
import android.text.TextWatcher;

public abstract class FieldValidator implements TextWatcher {
    private TextInputEditText editText;
    private String errorMessage;

    public FieldValidator(TextInputEditText tiet, String errorInfo) {
        editText = tiet;
        errorMessage = errorInfo;
    }

    /**
     * Passing false clears an existing error.
     */
    protected void showError(boolean show) {
        if (show) {
            editText.setError(errorMessage);
        } else {
            editText.setError(null);
        }
    }

    public final boolean isInvalid() {
        return editText.getError() != null;
    }

    public String getText() {
        return editText.getText().toString();
    }
}
