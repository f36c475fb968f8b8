/*
 * Rule that leaves card-number checking entirely to CardNumberChecker.isValid, applied to the
 * field's raw text.
 */
package com.peltevo.dc.validation.impl;

import com.peltevo.dc.base.log.CardNumberChecker;
import com.peltevo.dc.validation.ValidationRule;

public class CardNumberRule extends ValidationRule {
    public boolean isValid(String text) {
        return CardNumberChecker.isValid(text);
    }
}
