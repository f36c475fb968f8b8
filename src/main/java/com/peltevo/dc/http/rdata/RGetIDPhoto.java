/*
 * Holds an "info" object with three image keys, an id, a real name and a reason, all as strings.
 */
package com.peltevo.dc.http.rdata;

public class RGetIDPhoto extends RData {

    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public void setInfo(InfoBean info) {
        this.info = info;
    }

    public static class InfoBean {
        private String positive_key;
        private String back_key;
        private String inhand_key;
        /**
         * identid, realname and reason are stored as received, and nothing here checks their
         * format. Each is null whenever its key is missing.
         */
        private String identid;
        private String realname;
        private String reason;

        public String getBack_key() {
            return back_key;
        }

        public String getIdentid() {
            return identid;
        }

        public String getInhand_key() {
            return inhand_key;
        }

        public String getPositive_key() {
            return positive_key;
        }

        public String getRealname() {
            return realname;
        }

        public String getReason() {
            return reason;
        }

        public void setBack_key(String back_key) {
            this.back_key = back_key;
        }

        public void setIdentid(String identid) {
            this.identid = identid;
        }

        public void setInhand_key(String inhand_key) {
            this.inhand_key = inhand_key;
        }

        public void setPositive_key(String positive_key) {
            this.positive_key = positive_key;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
