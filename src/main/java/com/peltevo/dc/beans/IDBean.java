/*
 * Holds a real name and an ID number for identity verification, both set by the constructor and
 * replaceable through setters.
 */
package com.peltevo.dc.beans;

/**
 * 身份认证
 */

public class IDBean {
    private String realname;//姓名
    private String idnum;//身份证号码

    public IDBean(String realname, String idnum) {
        this.realname = realname;
        this.idnum = idnum;
    }

    public String getIdnum() {
        return idnum;
    }

    public String getRealname() {
        return realname;
    }

    public void setIdnum(String idnum) {
        this.idnum = idnum;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }
}
