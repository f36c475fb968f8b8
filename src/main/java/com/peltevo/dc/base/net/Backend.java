package com.peltevo.dc.base.net;

import okhttp3.HttpUrl;

/**
 * The one setting that points the app's fixed backend addresses elsewhere: when the system
 * property "bikeshare.backend" holds an address such as "http://127.0.0.1:5678", its scheme, host
 * and port replace those of the given address; otherwise the given address is used as it is.
 */
public final class Backend {
    public static final String PROPERTY = "bikeshare.backend";

    private Backend() {
    }

    public static String url(String given) {
        String backend = System.getProperty(PROPERTY);
        if (backend == null || backend.trim().isEmpty()) {
            return given;
        }
        HttpUrl target = HttpUrl.parse(backend.trim());
        HttpUrl url = HttpUrl.parse(given);
        if (target == null || url == null) {
            return given;
        }
        return url.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build()
                .toString();
    }
}
