/*
 * Callback that receives the entered password together with the SecurityPasswordEditText it came
 * from.
 */
package com.peltevo.dc.callback;

import com.peltevo.dc.widget.SecurityPasswordEditText;

public interface PasswordInputListener {
    void onPasswordEntered(SecurityPasswordEditText editText, String password);
}
