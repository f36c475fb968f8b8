package com.peltevo.dc.http.rdata;

/**
 * GetLockNo reply: the lock number and lock type of a scanned bike.
 */
public class RGetLockNo extends RData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String lockno;
        private String locktype;

        public String getLockno() {
            return lockno;
        }

        public String getLocktype() {
            return locktype;
        }
    }
}
