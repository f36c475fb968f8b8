package com.peltevo.dc.beans;

/**
 * An uploaded file as the upload reply names it: the key later sent back to the server and the url
 * to show it.
 */
public class FileBean {
    private String key;
    private String url;

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
