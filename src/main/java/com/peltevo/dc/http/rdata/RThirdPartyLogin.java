/*
 * Holds a reply whose "info" object gives a deposit value, an identity check value and a user
 * code, all as strings.
 */
package com.peltevo.dc.http.rdata;

public class RThirdPartyLogin extends RData {
    private InfoBean info;
    public InfoBean getInfo() {
        return info;
    }
    public void setInfo(InfoBean info) {
        this.info = info;
    }
    public static class InfoBean {
        private String foregift;
        private String identitycheck;
        private String usercode;
        public String getForegift() {
            return foregift;
        }
        public String getIdentitycheck() {
            return identitycheck;
        }
        public String getUsercode() {
            return usercode;
        }
        public void setForegift(String foregift) {
            this.foregift = foregift;
        }
        public void setIdentitycheck(String identitycheck) {
            this.identitycheck = identitycheck;
        }
        public void setUsercode(String usercode) {
            this.usercode = usercode;
        }
    }
}
