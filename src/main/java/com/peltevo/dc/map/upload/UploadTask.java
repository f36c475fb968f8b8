/*
 * Base for background HTTP uploads: run asks the subclass to build the request, sends it
 * synchronously, and reports a string result. A successful body is checked for token expiry. In
 * that case the task logs in again with MapState's account and installation ids, and if the login
 * is accepted it resends the original request once. Failures are turned into strings starting with
 * errorPrefix followed by a code and a message.
 */
package com.peltevo.dc.map.upload;

import com.peltevo.dc.base.log.AppLog;
import com.peltevo.dc.base.log.BikeUtils;
import com.peltevo.dc.base.request.UserLoginRequest;
import com.peltevo.dc.map.state.MapState;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * run calls prepare, which must set request. The final outcome of every request goes to onResult,
 * including a successful body, and not only errors.
 */
abstract class UploadTask implements Runnable {

    protected static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    protected String errorPrefix = "error:";
    protected Request request;
    private OkHttpClient client;
    /**
     * Set after one successful re-login, so a second expiry reply is reported through onResult
     * instead of triggering another login.
     */
    private boolean reloggedIn;

    public UploadTask(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        prepare();
        // If prepare left request null, nothing is sent and onResult is not called.
        if (request != null) {
            send(request);
        }
    }

    protected abstract void prepare();

    protected abstract void onResult(String msg);

    private void send(Request request) {
        try {
            // This blocks the calling thread until the server replies or the client fails with an
            // IOException.
            Response response = client.newCall(request).execute();
            String result;
            if (response.isSuccessful()) {
                result = response.body().string();
                // A body whose "result" is "-903" means the token expired. The task logs in again
                // and re-sends once instead of reporting.
                if (isTokenExpired(result) && !reloggedIn) {
                    requestWithAuth(result);
                    return;
                }
            } else {
                AppLog.logError("http",response.body().string());
                // For example, a 500 reply becomes errorPrefix followed by "500|" and the
                // response's reason phrase.
                result = errorPrefix + response.code() + "|" + response.message();
            }
            onResult(result);
        } catch (UnknownHostException e) {
            onResult(errorPrefix + "-1|您的网络不给力，请查看网络连接");
            e.printStackTrace();
        } catch (IOException e) {
            onResult(errorPrefix + "-1|" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    // token过期
    private boolean isTokenExpired(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // A missing result gives an empty string, and a non-JSON body is logged and treated as
            // not expired.
            return "-903".equals(jsonObject.optString("result").trim());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    private void requestWithAuth(String expiredBody) {
        // Without both stored ids no login is tried, and the caller receives the expired reply
        // unchanged.
        if (BikeUtils.isNullOrEmpty(MapState.installationId) || BikeUtils.isNullOrEmpty(MapState.accountId)) {
            // 未登录，响应取消
            onResult(expiredBody);
            return;
        }

        UserLoginRequest loginRequest = new UserLoginRequest(MapState.accountId, MapState.installationId);
        try {
            String pStr = loginRequest.getPStr();
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, pStr);
            Request request = new Request.Builder().url(com.peltevo.dc.base.net.Backend.url("https://app.example/bike/APPController.do")).post(body).build();
            Response response = client.newCall(request).execute();
            String loginResult;
            if (response.isSuccessful()) {
                loginResult = response.body().string();
                AppLog.logError("http",loginResult);
                if (isResultOk(loginResult)) {
                    //授权成功，继续请求业务
                    reloggedIn = true;
                    // This resends the field request, not the local login request declared above;
                    // the flag set just before keeps the resend from looping.
                    send(this.request);
                    return;
                }
            } else {
                loginResult = errorPrefix + response.code() + "|" + response.message();
            }
            // A rejected or failed login reports the login reply, not the original expiry reply.
            onResult(loginResult);
        } catch (IOException e) {
            onResult(errorPrefix + "-1|" + e.getLocalizedMessage());
            e.printStackTrace();
        } catch (JSONException e) {
            onResult(errorPrefix + "-1|" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private boolean isResultOk(String body) {
        try {
            JSONObject jsonObject = new JSONObject(body);
            // A missing or non-numeric result counts as -1, so only results of zero or more are
            // accepted; for example "0" passes and "-903" fails.
            return jsonObject.optInt("result", -1) >= 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
