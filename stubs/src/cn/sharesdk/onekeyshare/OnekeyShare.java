// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (ShareSDK is not served). The real
// one shows a platform grid; this one shares through the first platform whose app is available.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void show(Context context) {
        for (String name : new String[]{Wechat.NAME, Facebook.NAME}) {
            Platform platform = ShareSDK.getPlatform(name);
            if (platform.isClientValid()) {
                params.setShareType(Platform.SHARE_WEBPAGE);
                platform.share(params);
                return;
            }
        }
    }
}
