/*
 * Reply whose info object holds the WeChat pay fields as strings, ready to copy into a PayReq,
 * plus the app's own order number. Every value, the timestamp included, stays text exactly as the
 * server sent it.
 */
package com.peltevo.dc.http.rdata;

import com.google.gson.annotations.SerializedName;

/**
 * WXpay reply: the fields of a WeChat PayReq and the app's order number.
 */
public class RWXpay extends RData {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    public static class InfoBean {
        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * package is a Java keyword, so the field is named packageX and SerializedName maps the
         * JSON key package onto it. Without the annotation, the field would stay null.
         */
        @SerializedName("package")
        private String packageX;
        private String noncestr;
        private String timestamp;
        private String sign;
        private String innerOrderNo;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }

        public String getInnerOrderNo() {
            return innerOrderNo;
        }
    }
}
