/*
 * Carries the response's "info" as a list of FeedBack entries, which is null when that key is
 * absent.
 */
package com.peltevo.dc.http.rdata;

import com.peltevo.dc.beans.FeedBack;

import java.util.List;

public class RGetFeedbackReply extends RData {
    private List<FeedBack> info;

    public List<FeedBack> getInfo() {
        return info;
    }

    public void setInfo(List<FeedBack> info) {
        this.info = info;
    }
}
