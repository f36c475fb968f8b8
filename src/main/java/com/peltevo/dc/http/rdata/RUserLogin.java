/*
 * Reply whose info object holds two ints. If the reply omits either one, Gson leaves it at 0, so a
 * missing value looks the same as 0.
 */
package com.peltevo.dc.http.rdata;

/**
 * UserLogin reply: free-deposit days and the user's role.
 */
public class RUserLogin extends RData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private int mianyajin;
        private int userRole;

        public int getMianyajin() {
            return mianyajin;
        }

        public int getUserRole() {
            return userRole;
        }
    }
}
