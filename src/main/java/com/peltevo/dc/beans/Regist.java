/*
 * Registration input holding a phone number, a verification code and a password. There is no
 * constructor, so all three are null until their setters run.
 */
package com.peltevo.dc.beans;

/**
 * 注册信息
 */
public class Regist {
    private String userTel;//手机号
    private String verifyCode;//验证码
    private String password;//密码

    public String getPassword() {
        return password;
    }

    public String getUserTel() {
        return userTel;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
