/*
 * Empty base type for rules; each subclass declares its own isValid.
 */
package com.peltevo.dc.validation;

public abstract class ValidationRule {
}
