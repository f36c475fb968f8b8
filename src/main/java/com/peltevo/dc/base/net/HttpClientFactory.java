package com.peltevo.dc.base.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Builds the app's one OkHttpClient. Requests carry no user id or token: the backend keeps the
 * session in a cookie set by the login replies, so the client keeps cookies in memory (per host)
 * for as long as the app runs. Copies made with newBuilder() share the same jar.
 */
public final class HttpClientFactory {

    private HttpClientFactory() {
    }

    public static OkHttpClient create(Context context) {
        return new OkHttpClient.Builder()
                .cookieJar(new MemoryCookieJar())
                .build();
    }

    static final class MemoryCookieJar implements CookieJar {
        private final Map<String, List<Cookie>> cookies = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
            List<Cookie> stored = cookies.get(url.host());
            if (stored == null) {
                stored = new ArrayList<>();
                cookies.put(url.host(), stored);
            }
            for (Cookie cookie : received) {
                // A cookie with the same name, domain and path replaces the stored one.
                for (Iterator<Cookie> it = stored.iterator(); it.hasNext(); ) {
                    Cookie old = it.next();
                    if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                            && old.path().equals(cookie.path())) {
                        it.remove();
                    }
                }
                stored.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> result = new ArrayList<>();
            List<Cookie> stored = cookies.get(url.host());
            if (stored == null) {
                return result;
            }
            long now = System.currentTimeMillis();
            for (Iterator<Cookie> it = stored.iterator(); it.hasNext(); ) {
                Cookie cookie = it.next();
                if (cookie.expiresAt() < now) {
                    it.remove();
                } else if (cookie.matches(url)) {
                    result.add(cookie);
                }
            }
            return result;
        }
    }
}
