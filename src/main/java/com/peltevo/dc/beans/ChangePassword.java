/*
 * Carries the three inputs for a password change: the new password, the account's userTel and a
 * verification code. There is no constructor, so all three are null until their setters run.
 */
package com.peltevo.dc.beans;

/**
 * 修改密码
 */
public class ChangePassword {
    private String newPassword;//新密码
     private String userTel;//帐号
     private String verifyCode;//验证码

    public String getNewPassword() {
        return newPassword;
    }

    public String getUserTel() {
        return userTel;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

}
