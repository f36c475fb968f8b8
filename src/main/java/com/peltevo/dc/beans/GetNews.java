/*
 * News item holding content, creation time, picture URL and an int picture type, with plain
 * accessors only.
 */
package com.peltevo.dc.beans;

import java.io.Serializable;

/**
 * 资讯
 */

public class GetNews implements Serializable{

    /**
     * Serializable with no declared serialVersionUID, so the runtime derives one from the class
     * shape, and any change to the members alters it.
     */
    private String createTime;
    private String picUrl;
    private String content;
    private int picType;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getPicType() {
        return picType;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
