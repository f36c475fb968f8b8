/*
 * Wraps one int code fixed at construction and reports which state it holds through equality
 * checks. The isCodeN methods test trade states 0 to 13, and the named methods test the
 * lock-module constants 20 to 25. All tested values are distinct, so at most one check is true for
 * any instance.
 */
package com.peltevo.dc.model;

public class StatusCode {
    /** Lock module states, posted by BleClient: scan started, scan failed, lock connected, rent
     * record taken, bad ride record, ride record upload failed. */
    public static final int SCAN_CONNECT_START = 20, SCAN_FAIL = 21, SCAN_CONNECT = 22, OPEN_COMPLETE = 23,
            RECORD_ERROR = 24, HTTP_ERROR = 25;

    /**
     * Set only by the constructor, so a StatusCode cannot change state after creation; each new
     * state needs a new instance.
     */
    private int code;
    private String label;

    public StatusCode(int code) {
        this.code = code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * 无交易状态
     * */
    public boolean isCode0() {
        return code == 0;
    }

    /**
     * 锁车状态
     */
    public boolean isCode1() {
        return code == 1;
    }

    /**
     * 解锁中
     * */
    public boolean isCode2() {
        return code == 2;
    }

    /**
     * 上传骑行轨迹中
     */
    public boolean isCode3() {
        return code ==3;
    }

    /**
     * 开锁状态
     */
    public boolean isCode4() {
        return code == 4;
    }

    /**
     * 进入停车状态
     * */
    public boolean isCode5() {
        return code == 5;
    }

    /**
     * 进入上传轨迹状态
     */
    public boolean isCode7() {
        return code == 7;
    }

    /**
     * 还车请求失败状态
     * */
    public boolean isCode8() {
        return code==8;
    }

    /**
     * 还车成功状态
     * */
    public boolean isCode9() {
        return code == 9;
    }

    /**
     * 上传桩有车，桩无车状态，蓝牙失败时
     * */
    public boolean isCode10() {
        return code == 10;
    }

    /**
     * 蓝牙桩有车,时间太短、上传轨迹点GPS信号不好时
     * */
    public boolean isCode11() {
        return code == 11;
    }

    /**
     * 持续循环开锁状态
     * */
    public boolean isCode12() {
        return code == 12;
    }

    /**
     * 还车结束状态
     * */
    public boolean isCode13() {
        return code == 13;
    }

    /**
     * A code outside all tested values, such as 30 or -1, makes every check return false, so
     * callers need a fallback branch.
     */
    public boolean isScanConnectStart() {
        return code == SCAN_CONNECT_START;
    }

    public boolean isScanFail() {
        return code == SCAN_FAIL;
    }

    public boolean isScanConnect() {
        return code == SCAN_CONNECT;
    }

    public boolean isOpenComplete() {
        return code == OPEN_COMPLETE;
    }

    public boolean isRecordError() {
        return code == RECORD_ERROR;
    }

    public boolean isHttpError() {
        return code == HTTP_ERROR;
    }
}
