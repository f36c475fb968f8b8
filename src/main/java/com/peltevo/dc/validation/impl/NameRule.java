/*
 * A name passes only if it is non-empty and made entirely of ASCII letters, digits, '_', '@' or
 * characters U+4E00 to U+9FA5.
 */
package com.peltevo.dc.validation.impl;

import com.peltevo.dc.validation.ValidationRule;

public class NameRule extends ValidationRule {
    public boolean isValid(String text) {
        return text.matches("^[_@a-zA-Z0-9\\u4e00-\\u9fa5]+$");
    }
}
