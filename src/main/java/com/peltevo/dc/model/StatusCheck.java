/*
 * Wraps an int result code; isSuccess is true only when the code equals 66.
 */
package com.peltevo.dc.model;

public class StatusCheck {
    private int code;

    public StatusCheck(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code == 66;
    }
}
