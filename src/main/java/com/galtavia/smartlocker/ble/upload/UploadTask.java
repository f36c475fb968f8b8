/*
 * Runs one synchronous HTTP call as a Runnable. run asks the subclass to build the request,
 * executes it with the given OkHttpClient, and hands the outcome to onResult. Transport and HTTP
 * failures are turned into strings that start with errorPrefix, followed by a code and a message.
 * A successful body whose result is -903 triggers one login with the cached account and device
 * name, after which the original request is sent again. reloggedIn prevents a second round.
 */
package com.galtavia.smartlocker.ble.upload;

import com.peltevo.dc.base.log.AppLog;
import com.peltevo.dc.base.log.BikeUtils;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.base.request.UserLoginRequest;
import com.galtavia.smartlocker.ble.protocol.SessionState;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

abstract class UploadTask implements Runnable {
    protected static final MediaType JSON_MEDIA_TYPE = MediaType
            .parse("application/json; charset=utf-8");
    /**
     * Subclasses check this prefix to tell locally built error strings from server bodies.
     */
    protected String errorPrefix = "error:";
    protected Request request;
    private OkHttpClient client;
    /** Set once the re-login has run, so a second expired answer is passed on. */
    private boolean reloggedIn;

    public UploadTask(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // The subclass must set request in prepareRequest; if it stays null, no call is made and
        // onResult is never invoked.
        prepareRequest();
        if (request != null)
            executeRequest(request);


    }

    private void executeRequest(Request request) {
        try {
            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                // The body can be read only once, so the same string serves both the expiry check
                // and onResult.
                String result = response.body().string();
                // A body whose "result" is "-903" starts one re-login and retry instead of being
                // passed on.
                if (isLoginExpired(result) && !reloggedIn) {
                    sendWithAccount(result);
                } else {
                    onResult(result);
                }
            } else {
                AppLog.logError("http", response.body().string());
                // A failed status becomes, for example, "error:404|Not Found".
                onResult(errorPrefix + response.code()
                        + "|" + response.message());
            }


        } catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so it has to be caught first to
            // get its fixed message. Both branches report code -1.
            onResult(errorPrefix + "-1|您的网络不给力，请查看网络连接");
            e.printStackTrace();

        } catch (IOException e) {
            onResult(errorPrefix + "-1|" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }


    /**
     * The result value is read as a string and trimmed, so a number -903 and a string "-903" both
     * match. A body that is not JSON gives false.
     */
    private boolean isLoginExpired(String result) {


        try {

            JSONObject jsonObj = new JSONObject(result);

            String rtnCode = jsonObj.optString("result");
            if ("-903".equals(rtnCode.trim())){
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }



        return false;

    }

    protected abstract void prepareRequest();
    protected abstract void onResult(String result);

    /**
     * Needs a device name and a signed-in user with an account id. Without them, the expired
     * answer goes to onResult unchanged.
     */
    private void sendWithAccount(String expiredResult) {

        //帐号缓存
        if (!BikeUtils.isNullOrEmpty(SessionState.deviceName) && ObjectUtils.isNotNull(SessionState.currentUser)
                && !BikeUtils.isNullOrEmpty(SessionState.currentUser.accountId)) {
            UserLoginRequest request = new UserLoginRequest(SessionState.currentUser.accountId,
                    SessionState.deviceName);
            String result = "";
            try {
                String pStr = request.getPStr();

                RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, pStr);
                Request.Builder builder = new Request.Builder()
                        .url(com.peltevo.dc.base.net.Backend.url("https://api.bikeshare.example/bikeshare/APPController.do"));
                builder.post(requestBody);
                Request userRequest = builder.build();


                Response response = client.newCall(userRequest).execute();

                if (response.isSuccessful()) {
                    result = response.body().string();
                    AppLog.logError("http", result);
                    boolean isok = isResultOk(result);

                    if (isok) {
                        //继续之前的请求
                        reloggedIn = true;
                        executeRequest(this.request);
                    } else {
                        // A refused login is reported with the login's body, not the body of the
                        // original request.
                        onResult(result);
                    }

                } else {
                    response.close();
                    onResult(errorPrefix + response.code()
                            + "|" + response.message());
                }
            } catch (IOException e) {
                onResult(errorPrefix + "-1|" + e.getLocalizedMessage());
                e.printStackTrace();
            } catch (JSONException e) {
                onResult(errorPrefix + "-1|" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } else {

            onResult(expiredResult);
        }


    }


    /**
     * A missing result reads as -1, so only a JSON body with a result of zero or more counts as a
     * good login.
     */
    private boolean isResultOk(String result) {

        try {

            JSONObject jsonObj = new JSONObject(result);

            if (jsonObj.optInt("result", -1) >= 0)
                return true;


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return false;

    }


}
