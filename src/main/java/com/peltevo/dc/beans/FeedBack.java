/*
 * Feedback entry mapped by Gson: three fields take their JSON keys from @SerializedName, while
 * fcontent and rcontent use their own field names as keys.
 */
package com.peltevo.dc.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 意见与反馈信息
 */
public class FeedBack {

    @SerializedName("create_time")
    private String createTime;
    private String fcontent;
    /**
     * Read from the JSON key feedback_id, so the Java name id can change without affecting the
     * mapping, but changing the annotation value does affect it.
     */
    @SerializedName("feedback_id")
    private String id;
    @SerializedName("pic_key")
    private String picKey;
    private String rcontent;

    public String getCreateTime() {
        return createTime;
    }

    public String getFcontent() {
        return fcontent;
    }

    public String getId() {
        return id;
    }

    public String getPicKey() {
        return picKey;
    }

    public String getRcontent() {
        return rcontent;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFcontent(String fcontent) {
        this.fcontent = fcontent;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPicKey(String picKey) {
        this.picKey = picKey;
    }

    public void setRcontent(String rcontent) {
        this.rcontent = rcontent;
    }

}
