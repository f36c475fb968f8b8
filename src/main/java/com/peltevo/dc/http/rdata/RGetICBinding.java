/*
 * Holds a reply whose "info" object gives a numeric status and a list of ICBean cards.
 */
package com.peltevo.dc.http.rdata;

import com.peltevo.dc.beans.ICBean;

import java.util.List;

public class RGetICBinding extends RData {
    private ResultBean info;

    public ResultBean getInfo() {
        return info;
    }

    public void setInfo(ResultBean info) {
        this.info = info;
    }

    /**
     * status is an int that reads 0 when absent, and cardlist keeps its lowercase key name. With
     * no annotations, renaming either field changes which JSON key fills it.
     */
    public static class ResultBean {
        private int status;

        private List<ICBean> cardlist;

        public List<ICBean> getCardlist() {
            return cardlist;
        }

        public int getStatus() {
            return status;
        }

        public void setCardlist(List<ICBean> cardlist) {
            this.cardlist = cardlist;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
