/*
 * Handles callbacks from the igexin push SDK. It stores the client id and broadcasts a
 * registration action. It turns JSON payloads into a trip-record upload, an app broadcast and an
 * action dispatch, and it logs command results. The constructor injects ApiService through a
 * lazily built service subcomponent, so MyApplication must already be set up when the SDK creates
 * this service. Payload handling is throttled per instance by lastMessageTime, while
 * messageCounter is static and shared by all instances.
 */
package com.peltevo.dc.service;

import android.content.Context;
import android.content.Intent;

import com.peltevo.dc.MyApplication;
import com.peltevo.dc.di.ServiceModule;
import com.peltevo.dc.di.ServiceSubcomponent;
import com.peltevo.dc.http.ApiService;
import com.peltevo.dc.util.ActionDispatcher;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.AppState;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class GeIntentService extends GTIntentService {
    @Inject
    protected ApiService apiClient;

    /**
     * Time of the last payload that passed the 500 ms throttle; payloads that arrive sooner are
     * dropped, not queued.
     */
    private long lastMessageTime = 0l;

    /**
     * Static, so the numbering of test messages carries on across instances.
     */
    private static int messageCounter = 0;

    private ServiceSubcomponent daggerComponent;

    public ServiceSubcomponent getDaggerComponent() {
        // Built on the first call and cached; the constructor is that first caller.
        if (daggerComponent == null) {
            daggerComponent = MyApplication.getInstance().component().serviceSubcomponent(new ServiceModule(this));
        }
        return daggerComponent;
    }

    public GeIntentService() {
        // Injection runs in the constructor, before any callback, so apiClient is set by the time
        // onReceiveMessageData uses it.
        getDaggerComponent().inject(this);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        AppLog.logError("GetuiSdkDemo", "onReceiveClientId -> " + "clientid = " + clientid);
        // The push client id is stored in AppState.authToken before the broadcast, so receivers of
        // the registdevice action can read it.
        AppState.authToken = clientid;
        Intent intent = new Intent();
        intent.setAction("com.peltevo.dc.action.registdevice");
        context.sendBroadcast(intent);
        AppLog.logVerbose("jordan2", "GET_CLIENTID:" + clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 第三方回执调用接口
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // Feedback goes out with action id 90001 before the payload is checked, so it is sent even
        // for a null or non-JSON payload.
        AppLog.logVerbose("GetuiSdkDemo", "call sendFeedbackMessage = " + (result ? "withdraw" : "failed"));

        AppLog.logVerbose("GetuiSdkDemo", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);

        if (payload == null) {
            AppLog.logError("GetuiSdkDemo", "receiver payload = null");
        } else {
            // Decoded with the platform default charset.
            String data = new String(payload);
            AppLog.logVerbose("GetuiSdkDemo", "receiver payload = " + data);

            // Only this exact text gets a counter suffix: the first such message gets "-0" and the
            // third gets "-2". Such text is not JSON, so it ends in the JSONException catch below.
            if (data.equals("收到一条透传测试消息")) {
                data += "-" + messageCounter;
                messageCounter++;
            }


            long currentTime = System.currentTimeMillis();

            // The first payload always passes because lastMessageTime starts at 0. With
            // lastMessageTime 1000, a payload at 1400 is skipped and one at 1600 is processed and
            // becomes the new baseline.
            if (currentTime - lastMessageTime > 500) {
                lastMessageTime = currentTime;

                try {
                    JSONObject rootJsonObject = new JSONObject(data);
                    String title =  rootJsonObject.optString("title");
                    String type =  rootJsonObject.optString("type");
                    // extra is read twice: as text for the broadcast and as an object for its
                    // fields; a missing key gives "".
                    String extra =  rootJsonObject.optString("extra");
                    JSONObject subJsonObject = rootJsonObject.optJSONObject("extra");
                    // When extra is absent or not an object, an empty object makes url, bikeId,
                    // time and tradeId all "".
                    if (subJsonObject == null) {
                        subJsonObject = new JSONObject();
                    }
                    String url = subJsonObject.optString("url");
                    String bikeId = subJsonObject.optString("bikeId");
                    String time = subJsonObject.optString("time");
                    String tradeId = subJsonObject.optString("tradeId");
                    // Types "2" and "4" also upload the trip record with the current MyApplication
                    // ride totals. A failure is caught, so the broadcast and the dispatch still
                    // run.
                    if (type.equals("2") || type.equals("4")) {
                        try {
                            apiClient.updateTraderecord(hashCode(), tradeId, MyApplication.rentalBikeKM, String.valueOf(MyApplication.rentalCarbon), String.valueOf(MyApplication.rentalCalorie));
                            AppLog.logError("GetuiSdkDemo", tradeId + "," + MyApplication.rentalBikeKM + "," + String.valueOf(MyApplication.rentalCarbon) +","+String.valueOf(MyApplication.rentalCalorie));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.peltevo.dc.action.return");
                    intent.putExtra("title", title);
                    intent.putExtra("type", type);
                    intent.putExtra("extra", extra);
                    // Sent for every parsed payload, whatever its type, with the raw title, type
                    // and extra strings.
                    context.sendBroadcast(intent);

                    // url is "" when extra has no url.
                    ActionDispatcher.INSTANCE.dispatch(context, title, "", url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        AppLog.logVerbose("GetuiSdkDemo", "----------------------------------------------------------------------------------------------");
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        AppLog.logVerbose("GetuiSdkDemo", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        AppLog.logVerbose("GetuiSdkDemo", "onReceiveCommandResult -> " + cmdMessage);
        int action = cmdMessage.getAction();

        // 10009: 设置标签结果, 10006: 第三方回执结果
        if (action == 10009) {
            // The casts rely on each action id matching its message subclass; other actions are
            // only logged above.
            logSetTagResult((SetTagCmdMessage) cmdMessage);
        } else if (action == 10006) {
            logFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        AppLog.logVerbose("GetuiSdkDemo", "onReceiveServicePid -> " + pid);
    }

    private void logSetTagResult(SetTagCmdMessage setTagCmdMessage) {
        String sn = setTagCmdMessage.getSn();
        String code = setTagCmdMessage.getCode();
        String text = "设置标签失败, 未知异常";
        // A code that is not a number throws NumberFormatException, which is not caught here.
        int intvalue = Integer.valueOf(code);
        // Code 0 sets the success text, and the switch leaves it because 0 falls to default;
        // unlisted codes keep the generic failure text.
        if (intvalue == 0)
            text = "设置标签成功";

        switch (intvalue) {
            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;
            case 20003:
                text = "设置标签失败, 标签重复";
                break;
            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                text = "设置标签失败, 未知异常";
                break;
            case 20006:
                text = "设置标签失败, tag 为空";
                break;
            case 20008:
                text = "还未登陆成功";
                break;
            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
                break;
            default:
                break;
        }

        AppLog.logVerbose("GetuiSdkDemo", "settag result sn = " + sn + ", code = " + code + ", text = " + text);
    }

    private void logFeedbackResult(FeedbackCmdMessage feedbackCmdMessage) {
        String appid = feedbackCmdMessage.getAppid();
        String taskid = feedbackCmdMessage.getTaskId();
        String actionid = feedbackCmdMessage.getActionId();
        String result = feedbackCmdMessage.getResult();
        long timestamp = feedbackCmdMessage.getTimeStamp();
        String cid = feedbackCmdMessage.getClientId();

        // Only logs the feedback result; nothing acts on it.
        AppLog.logVerbose("GetuiSdkDemo", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result + "\ncid = " + cid
                + "\ntimestamp = " + timestamp);
    }
}
