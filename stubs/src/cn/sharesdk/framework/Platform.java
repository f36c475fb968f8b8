// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (ShareSDK is not served: sign-in and
// sharing go through the WeChat/Facebook apps and servers). The platform's app on this device is
// modelled by ShareSDK's client accounts: showUser signs in with the account signed in to that app
// (cancelled when there is none), share posts through it (error when there is none). Callbacks run
// on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.isValid();
    }

    /**
     * removeCookie is ignored here; ShareSDK's own call also clears the platform's web cookies
     * when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public boolean isClientValid() {
        return ShareSDK.clientAccount(getName()) != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Empty here; in ShareSDK, passing true turns off single sign-on through the platform's app so
     * that authorization goes through a web page.
     */
    public void SSOSetting(boolean disable) {
    }

    public void showUser(String account) {
        final String[] user = ShareSDK.clientAccount(getName());
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (user == null) {
                    listener.onCancel(Platform.this, ACTION_USER_INFOR);
                    return;
                }
                db.put(user[0], user[1]);
                HashMap<String, Object> res = new HashMap<>();
                res.put("id", user[0]);
                res.put("nickname", user[1]);
                listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    public void share(final ShareParams params) {
        final boolean client = isClientValid();
        post(new Runnable() {
            @Override
            public void run() {
                if (client) {
                    ShareSDK.shared.add(params);
                }
                if (listener == null) return;
                if (client) {
                    listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    listener.onError(Platform.this, ACTION_SHARE, new IllegalStateException(getName() + " client not available"));
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static class ShareParams {
        public String title, text, titleUrl, imageUrl, url;
        public int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
