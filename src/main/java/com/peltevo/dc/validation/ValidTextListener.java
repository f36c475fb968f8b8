/*
 * Receives a field's text once a validator has accepted it.
 */
package com.peltevo.dc.validation;

public interface ValidTextListener {
    void onTextConfirmed(String text);
}
