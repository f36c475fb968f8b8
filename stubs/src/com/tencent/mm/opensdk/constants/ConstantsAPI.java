/*
 * Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk:wechat-sdk-android-without-mta). The real
 * SDK pays through the WeChat app and its servers, which do not exist here, so the AAR is left out
 * of the build and these classes keep only the members the app calls. See WXAPIFactory for what a
 * payment request answers.
 */
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
