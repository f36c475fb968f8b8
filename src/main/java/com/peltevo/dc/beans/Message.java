/*
 * Message with a numeric ID, content, creation time, picture URL and picture type; it has the same
 * fields as GetNews plus the ID.
 */
package com.peltevo.dc.beans;

import java.io.Serializable;

/**
 * 消息
 */

public class Message implements Serializable {
    /**
     * Fixed value, so serialized Message objects stay readable after compatible class changes;
     * changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -6976376090793415730L;

    private int ID;
    private String createTime;
    private String picUrl;
    private String content;
    private int picType;

    /**
     * Static, so it exposes the constant without needing an instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getID() {
        return ID;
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

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setPicType(int picType) {
        this.picType = picType;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
