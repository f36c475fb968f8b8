package com.peltevo.dc.http.rdata;

/**
 * Alipay reply: the signed order string for the Alipay SDK and the app's order number.
 */
public class RAlipay extends RData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String payinfo;
        private String innerOrderNo;

        public String getPayinfo() {
            return payinfo;
        }

        public String getInnerOrderNo() {
            return innerOrderNo;
        }
    }
}
