package com.peltevo.dc.http.rdata;

/**
 * UserRegister reply: free-deposit days and the account code to log in with later.
 */
public class RUserRegister extends RData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private int mianyajin;
        private String usercode;

        public int getMianyajin() {
            return mianyajin;
        }

        public String getUsercode() {
            return usercode;
        }
    }
}
