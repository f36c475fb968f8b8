/*
 * Runs one prepared OkHttp request synchronously on the calling thread and reports the outcome to
 * the subclass as one string through onResponse. HTTP failures and I/O errors become errorPrefix +
 * code + "|" + message, with -1 as the code for I/O errors, and parseError splits that text back
 * apart. A successful reply whose JSON result is -903 triggers a login with AppState.userId as the
 * body, then one repeat of the request. retried is never reset, so running the same instance again
 * passes a -903 reply straight on.
 */
package com.peltevo.dc.http;

import com.peltevo.dc.base.net.Backend;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.util.AppLog;
import com.peltevo.dc.util.AppState;
import com.peltevo.dc.util.CommonUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestTask implements Runnable {
    private OkHttpClient httpClient;
    private Request request;
    /**
     * Protected so a subclass can change it; parseError reads the same field, so the text built
     * and the text parsed stay in step.
     */
    protected String errorPrefix = "error:";
    private boolean retried = false;

    public HttpRequestTask(OkHttpClient httpClient, Request request) {
        this.httpClient = httpClient;
        this.request = request;
    }

    @Override
    public final void run() {
        executeRequest(request);
    }

    private void executeRequest(Request request) {
        try {
            // execute blocks until the reply arrives; Android rejects network calls on the main
            // thread, so run belongs on a worker thread.
            Response response = httpClient.newCall(request).execute();
            String responseBody;

            if (response.isSuccessful()) {
                responseBody = response.body().string();
                // Requests tagged "Login" skip the session check, so a login reply never starts
                // another login; a retried request's reply is passed on as it is.
                if (!"Login".equals(request.tag()) && !retried && isSessionExpired(responseBody)) {
                    handleSessionExpired(responseBody);
                } else {
                    onResponse(responseBody);
                }
            } else {
                AppLog.logError("http", response.body().string());
                // A 500 reply with message Internal Server Error reaches the subclass as
                // error:500|Internal Server Error.
                onResponse(errorPrefix + response.code() + "|" + response.message());
            }
        } catch (UnknownHostException e) {
            onResponse(errorPrefix + "-1|Network Error");
            e.printStackTrace();
        } catch (IOException e) {
            onResponse(errorPrefix + "-1|" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private boolean isSessionExpired(String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);
            String result = json.optString("result");
            // optString returns an empty string for a missing field and turns a number into text,
            // so both "-903" and -903 count as expired.
            return "-903".equals(result.trim());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Logs in again with the stored login body and retries the original request.
    private void handleSessionExpired(String originalResponse) {
        AppLog.logError("http", "sessionOut");

        if (!CommonUtils.isEmpty(AppState.userId)) {
            try {
                RequestBody body = RequestBody.create(ApiClient.JSON_TYPE, AppState.userId);
                Request loginRequest = new Request.Builder()
                        .url(Backend.url("https://app.bikeshare.example/bikeService/APPController.do"))
                        .post(body)
                        .build();

                // The login call goes through the client directly, not executeRequest, so its own
                // reply is never checked for -903.
                Response response = httpClient.newCall(loginRequest).execute();
                String loginResponse;

                if (response.isSuccessful()) {
                    loginResponse = response.body().string();
                    AppLog.logError("http", loginResponse);

                    if (isSuccessResult(loginResponse)) {
                        // Retries once through executeRequest; another -903 reply then goes to
                        // onResponse unchanged.
                        retried = true;
                        executeRequest(request);
                    } else {
                        onResponse(loginResponse);
                    }
                } else {
                    // This path never reads the body, so it is closed by hand; on the success path
                    // string() closes it.
                    response.close();
                    loginResponse = errorPrefix + response.code() + "|" + response.message();
                    onResponse(loginResponse);
                }
            } catch (IOException e) {
                onResponse(errorPrefix + "-1|" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        } else {
            onResponse(originalResponse);
        }
    }

    private boolean isSuccessResult(String responseBody) {
        try {
            JSONObject json = new JSONObject(responseBody);
            // optInt yields -1 when result is missing or not numeric, so 0 passes, while -903 or
            // no result fails.
            int result = json.optInt("result", -1);
            return result >= 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    protected abstract void onResponse(String responseBody);

    protected ErrorData parseError(String response) {
        ErrorData errorData = new ErrorData();
        String prefix = errorPrefix;
        int prefixLength = prefix.length();
        int startIndex = response.indexOf(prefix);
        // For error:404|Not Found this leaves 404|Not Found, which splits into 404 and Not Found,
        // and Not Found becomes the info. A message that itself contains | gives more than two
        // parts, and info then stays unset.
        String errorContent = response.substring(startIndex + prefixLength, response.length());

        String[] parts = errorContent.split("\\|");
        if (parts.length == 2) {
            // The code is parsed but not stored; a non-numeric code throws here.
            Integer.valueOf(parts[0]).intValue();
            errorData.setInfo(parts[1]);
        }

        return errorData;
    }
}
