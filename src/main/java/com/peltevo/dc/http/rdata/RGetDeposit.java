/*
 * Reply whose info object carries the deposit and the boundary as strings. The caller turns them
 * into numbers if needed, and info is null when the reply has none.
 */
package com.peltevo.dc.http.rdata;

/**
 * JHGetDeposit reply: the deposit amount and the balance boundary.
 */
public class RGetDeposit extends RData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String deposit;
        private String boundary;

        public String getDeposit() {
            return deposit;
        }

        public String getBoundary() {
            return boundary;
        }
    }
}
