// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (ShareSDK is not served:
// its sign-in and share calls go to WeChat's and Facebook's servers). Same callback shape.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
