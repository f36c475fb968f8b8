// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (ShareSDK is not served): the
// authorization record a platform keeps after a sign-in.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId = "";
    private String userName = "";

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isValid() {
        return userId.length() > 0;
    }

    public void removeAccount() {
        userId = "";
        userName = "";
    }

    void put(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }
}
