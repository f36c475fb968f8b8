// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (ShareSDK is not served). It hands out
// the platforms and keeps, per platform, the account signed in to that platform's app on this
// device: nobody is signed in until the user (in a test: the test's own call to
// setClientAccount) signs in to the WeChat/Facebook app. Shares that went out are kept in `shared`.
package cn.sharesdk.framework;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, String[]> clientAccounts = new HashMap<>();
    private static final Map<String, Platform> platforms = new HashMap<>();
    public static final List<Platform.ShareParams> shared = new ArrayList<>();

    public static synchronized Platform getPlatform(String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            if (Wechat.NAME.equals(name)) p = new Wechat();
            else if (Facebook.NAME.equals(name)) p = new Facebook();
            else return null;
            platforms.put(name, p);
        }
        return p;
    }

    /** Signs the platform's app on this device in as userId/userName, or out with a null userId. */
    public static synchronized void setClientAccount(String platformName, String userId, String userName) {
        if (userId == null) clientAccounts.remove(platformName);
        else clientAccounts.put(platformName, new String[]{userId, userName});
    }

    static synchronized String[] clientAccount(String platformName) {
        return clientAccounts.get(platformName);
    }
}
