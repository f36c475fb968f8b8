package com.peltevo.dc.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Field for a password, handed to PasswordInputListener once entered.
 */
public class SecurityPasswordEditText extends AppCompatEditText {
    public SecurityPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
