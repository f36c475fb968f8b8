/*
 * Wraps one FileBean, read from the response's "info" key into a field named fileBean.
 */
package com.peltevo.dc.http.rdata;

import com.peltevo.dc.beans.FileBean;
import com.google.gson.annotations.SerializedName;

public class RFileBean extends RData {

    @SerializedName("info")
    private FileBean fileBean;

    public FileBean getFileBean() {
        return fileBean;
    }

    public void setFileBean(FileBean fileBean) {
        this.fileBean = fileBean;
    }
}
