/*
 * Pairs a result code with its message text; as in StatusCheck, success means the code equals 66.
 */
package com.peltevo.dc.model;

public class StatusMessage {
    private int code;
    private String message;

    public StatusMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 66;
    }

    public String getMessage() {
        return message;
    }
}
