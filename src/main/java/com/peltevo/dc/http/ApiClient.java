/*
 * Sends the app's JSON API calls and picture uploads through OkHttp on a thread pool, and delivers
 * each parsed reply to a single ResultCallback on the thread that built the client. Each request
 * method turns a P* bean or MethodRequest into a JSON body with getPStr(), posts it, and queues a
 * matching HttpRequestTask subclass on the executor. That task's onResponse turns the body into
 * ErrorData when it starts with errorPrefix. Otherwise it parses the body into a typed R* class,
 * and most callbacks fall back to RetData when the result field is negative or the JSON does not
 * fit, and to a fixed ErrorData when even RetData fails. Every outcome carries the caller's viewId
 * and goes through onResult, which posts a Message to UiHandler. UiHandler forwards the message to
 * whatever listener setListener last gave it, held only weakly.
 */
package com.peltevo.dc.http;

import android.os.Handler;
import android.os.Message;

import com.peltevo.dc.base.net.Backend;
import com.peltevo.dc.base.net.upload.ProgressRequestBody;
import com.peltevo.dc.base.net.upload.UploadProgressListener;
import com.peltevo.dc.base.request.MethodRequest;
import com.peltevo.dc.base.request.UserLoginRequest;
import com.peltevo.dc.http.pdata.PAlipay;
import com.peltevo.dc.http.pdata.PBindIC;
import com.peltevo.dc.http.pdata.PCancelPay;
import com.peltevo.dc.http.pdata.PGetAroundStationInfo;
import com.peltevo.dc.http.pdata.PGetCaptcha;
import com.peltevo.dc.http.pdata.PGetDetailTraderecord;
import com.peltevo.dc.http.pdata.PGetFeedbackReply;
import com.peltevo.dc.http.pdata.PGetLockNo;
import com.peltevo.dc.http.pdata.PGetRecord;
import com.peltevo.dc.http.pdata.PGetStationInfo;
import com.peltevo.dc.http.pdata.PGetUserAccountRecords;
import com.peltevo.dc.http.pdata.PIdentityCheck;
import com.peltevo.dc.http.pdata.PQueryPackage;
import com.peltevo.dc.http.pdata.PRefundTransfer;
import com.peltevo.dc.http.pdata.PRent;
import com.peltevo.dc.http.pdata.PRentCaptcha;
import com.peltevo.dc.http.pdata.PRentRequest;
import com.peltevo.dc.http.pdata.PReturnImmediately;
import com.peltevo.dc.http.pdata.PSendFeedback;
import com.peltevo.dc.http.pdata.PThirdPartyLogin;
import com.peltevo.dc.http.pdata.PUpdateToken;
import com.peltevo.dc.http.pdata.PUpdateTraderecord;
import com.peltevo.dc.http.pdata.PUpdateUserInfo;
import com.peltevo.dc.http.pdata.PUploadIDPhoto;
import com.peltevo.dc.http.pdata.PUploadLocation;
import com.peltevo.dc.http.pdata.PUserRegister;
import com.peltevo.dc.http.pdata.PVirtualRegister;
import com.peltevo.dc.http.pdata.PWXpay;
import com.peltevo.dc.http.rdata.BikeTrajectoryList;
import com.peltevo.dc.http.rdata.BillBeanList;
import com.peltevo.dc.http.rdata.ErrorData;
import com.peltevo.dc.http.rdata.RAlipay;
import com.peltevo.dc.http.rdata.RFileBean;
import com.peltevo.dc.http.rdata.RGetAroundStationInfo;
import com.peltevo.dc.http.rdata.RGetBalance;
import com.peltevo.dc.http.rdata.RGetDeposit;
import com.peltevo.dc.http.rdata.RGetFeedbackReply;
import com.peltevo.dc.http.rdata.RGetICBinding;
import com.peltevo.dc.http.rdata.RGetIDPhoto;
import com.peltevo.dc.http.rdata.RGetLockNo;
import com.peltevo.dc.http.rdata.RGetRidingResult;
import com.peltevo.dc.http.rdata.RGetStationInfo;
import com.peltevo.dc.http.rdata.RGetUserInfo;
import com.peltevo.dc.http.rdata.RGetVirtualStatus;
import com.peltevo.dc.http.rdata.RHasIDCheck;
import com.peltevo.dc.http.rdata.RPackage;
import com.peltevo.dc.http.rdata.RRefundTransfer;
import com.peltevo.dc.http.rdata.RRent;
import com.peltevo.dc.http.rdata.RRentCaptcha;
import com.peltevo.dc.http.rdata.RRentRequest;
import com.peltevo.dc.http.rdata.RThirdPartyLogin;
import com.peltevo.dc.http.rdata.RUserLogin;
import com.peltevo.dc.http.rdata.RUserRegister;
import com.peltevo.dc.http.rdata.RVirtualRegister;
import com.peltevo.dc.http.rdata.RWXpay;
import com.peltevo.dc.http.rdata.RecordBeanList;
import com.peltevo.dc.http.rdata.RetData;
import com.peltevo.dc.util.AppState;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One OkHttpClient and one Gson serve every call. The request methods are package-private and only
 * setListener is public, so code in this package drives the client. The constructor builds a
 * Handler, so an instance has to be created on a thread that has a Looper, and every result is
 * delivered on that thread.
 */
public class ApiClient {
    /**
     * Every JSON API body uses this type; the upload path picks one of the image types below
     * instead.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * uploadPicture chooses among these image types by the file name suffix. The upload body is
     * built with one of them or with application/octet-stream.
     */
    public static final MediaType JPEG_TYPE = MediaType.parse("image/JPEG");
    public static final MediaType PNG_TYPE = MediaType.parse("image/PNG");
    public static final MediaType BMP_TYPE = MediaType.parse("image/BMP");
    public static final MediaType GIF_TYPE = MediaType.parse("image/GIF");
    public static final MediaType MPEG_TYPE = MediaType.parse("audio/MPEG");

    /**
     * Kept here as well as in the handler because UiHandler holds only a WeakReference. This field
     * is the strong reference that keeps the listener reachable while this ApiClient is alive.
     */
    private ResultCallback listener;
    /**
     * Created once in the constructor; every result, error or success, is posted to it through
     * onResult.
     */
    private UiHandler handler;
    /**
     * Shared by every task except the picture upload, which runs on a copy derived from this
     * client with its own timeouts and no application interceptors.
     */
    private OkHttpClient client;
    /**
     * Used by all callbacks to parse the typed reply, and by parseRetData for the common RetData
     * fallback.
     */
    private Gson gson;
    /**
     * A cached pool starts a new thread when none is idle, so requests issued close together run
     * in parallel and their replies can arrive in any order. The viewId and request code on each
     * result are what let the listener tell them apart.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Stores the given client and Gson as they are and creates the result handler. No listener is
     * set here, so setListener has to be called before the first reply is handled.
     */
    public ApiClient(OkHttpClient client, Gson gson) {
        this.client = client;
        this.gson = gson;
        // Handler's no-argument constructor binds to the current thread's Looper. It throws if
        // that thread has none, and it fixes which thread later receives all results.
        this.handler = new UiHandler();
    }

    /**
     * Builds a POST to any URL and wraps the body in ProgressRequestBody so the listener is told
     * about upload progress. Only uploadPicture uses it; the JSON calls go through
     * createApiRequest.
     */
    private Request createRequest(String url, RequestBody body, UploadProgressListener listener) {
        ProgressRequestBody requestBody = new ProgressRequestBody(body, listener);
        Request.Builder builder = new Request.Builder().url(url);
        builder.post(requestBody);
        return builder.build();
    }

    /**
     * Every JSON call posts to the same controller endpoint, resolved through Backend.url. Only
     * the body differs between calls, for example a MethodRequest naming GetBalance versus one
     * naming GetUserInfo.
     */
    private Request createApiRequest(RequestBody body) {
        Request.Builder builder = new Request.Builder().url(Backend.url("https://app.bikeshare.example/bikeService/APPController.do"));
        builder.post(body);
        return builder.build();
    }
    /**
     * Same endpoint and POST as createApiRequest, but it returns the builder unbuilt. The two
     * login methods need this so they can attach a tag before calling build().
     */
    private Request.Builder createApiRequestBuilder(RequestBody body){
        Request.Builder builder = new Request.Builder().url(Backend.url("https://app.bikeshare.example/bikeService/APPController.do"));
        builder.post(body);
        return builder;
    }

    /**
     * The last resort when a reply cannot be parsed even as RetData. It builds an ErrorData with a
     * fixed info text plus the request code and viewId, so the listener still receives exactly one
     * result for the request.
     */
    private void reportDataError(int viewId, int requestCode) {
        ErrorData error = new ErrorData();
        error.setInfo("\u6570\u636e\u9519\u8bef");
        error.setReqCode(requestCode);
        error.setViewId(viewId);
        onResult(error);
    }

    /**
     * 发送结果给UI层
     *
     * @param object：响应信息
     */
    private void onResult(Object object) {
        // obtainMessage takes a Message from Android's pool with its target already set to this
        // handler. sendMessage queues it on the handler's Looper, so the listener runs there and
        // not on the executor thread that parsed the reply.
        Message msg = handler.obtainMessage();
        msg.obj = object;
        handler.sendMessage(msg);
    }

    /**
     * Parses the body as the common RetData and, if Gson reports a syntax error, reports a data
     * error instead. For example, a body that is a bare word rather than a JSON object makes
     * fromJson throw JsonSyntaxException, and the listener then gets ErrorData with the same
     * request code.
     */
    private void parseResponse(final String jsonString,
                               final int viewId,
                               final int requestCode) {
        try {
            parseRetData(jsonString, viewId, requestCode);
        } catch (JsonSyntaxException e) {
            //解析异常
            reportDataError(viewId, requestCode);
        }
    }

    /**
     * Has no catch of its own, so a JsonSyntaxException goes to the caller. Callbacks call it
     * directly only after the same content has already parsed into a typed class, which makes it
     * unlikely to fail there; parseResponse wraps it for the other cases.
     */
    private void parseRetData(final String jsonString,
                              final int viewId,
                              final int requestCode) {
        RetData retData = gson.fromJson(jsonString, RetData.class);
        // The request code and viewId are set after parsing, so they replace any values of the
        // same name that came from the JSON.
        retData.setReqCode(requestCode);
        retData.setViewId(viewId);
        onResult(retData);
    }


    //****************************************** API ***********************************************
    void uploadLocation(int viewId, double latitude, double longitude)
            throws Exception {
        // Latitude comes before longitude here and in PUploadLocation. The method returns once the
        // task is queued, and its outcome reaches the listener later with request code 112.
        PUploadLocation pBean = new PUploadLocation(latitude, longitude);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new UploadLocationCallback(viewId, request));
    }

    /**
     * Has no typed reply class: every outcome reaches the listener as either ErrorData or RetData,
     * tagged with code 112 and the caller's viewId.
     */
    private class UploadLocationCallback extends HttpRequestTask {
        /**
         * Stored per task because tasks finish on pool threads in no fixed order, and each result
         * has to carry the viewId of the call that made it.
         */
        private final int viewId;

        UploadLocationCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            // errorPrefix and parseError are inherited from HttpRequestTask. A body starting with
            // that prefix is turned into ErrorData rather than parsed as a JSON reply.
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(112);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                // Any other body goes through parseResponse: it becomes RetData when it parses,
                // and a fixed ErrorData when it does not, both tagged 112.
                parseResponse(content, viewId, 112);
            }
        }
    }

    void getStationInfo(int viewId, String lockNo)
            throws Exception {
        // The lock number is the only input. The request code 404 used by this call's callback is
        // this client's own tag, not an HTTP status.
        PGetStationInfo pBean = new PGetStationInfo(lockNo);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetStationInfoCallback(viewId, request));
    }

    /**
     * This is the full typed-reply pattern that most callbacks below repeat. Error-prefixed bodies
     * become ErrorData; otherwise the body is parsed as RGetStationInfo. A negative result is
     * re-delivered as RetData, and a JSON mismatch falls back to parseResponse, all tagged 404.
     */
    private class GetStationInfoCallback extends HttpRequestTask {
        private final int viewId;

        GetStationInfoCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(404);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    // Parsing into the typed class first means a successful reply arrives with its
                    // station fields filled in.
                    RGetStationInfo r = gson.fromJson(content, RGetStationInfo.class);
                    // A negative result marks a failed call. The same content is parsed again as
                    // RetData so the listener gets the common failure shape: with result -1, the
                    // listener receives RetData with reqCode 404 instead of an RGetStationInfo.
                    if (r.getResult() < 0) {
                        parseRetData(content, viewId, 404);
                        // Without this return the typed object would also be sent, and the
                        // listener would get two messages for one request.
                        return;
                    }
                    // Only the viewId is set on the success object. The request code 404 is
                    // attached only on the failure paths.
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    // The typed parse failed, for example because a field has an unexpected shape.
                    // parseResponse still tries the looser RetData, and falls back to ErrorData if
                    // that fails too.
                    parseResponse(content, viewId, 404);
                }
            }
        }
    }

    void getAroundStationInfo(int viewId, String lat, String lng)
            throws Exception {
        // Latitude and longitude arrive as strings and are passed to PGetAroundStationInfo
        // unchanged. Request code 403 is this client's tag, not an HTTP status.
        PGetAroundStationInfo pBean = new PGetAroundStationInfo(lat, lng);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetAroundStationInfoCallback(viewId, request));
    }

    /**
     * Same flow as GetStationInfoCallback, with RGetAroundStationInfo as the typed class and 403
     * as the code on the error, negative-result and parse-failure paths.
     */
    private class GetAroundStationInfoCallback extends HttpRequestTask {
        private final int viewId;

        GetAroundStationInfoCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(403);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RGetAroundStationInfo r = gson.fromJson(content, RGetAroundStationInfo.class);
                    // A negative result switches to RetData with code 403, so the listener does
                    // not receive the around-station object.
                    if (r.getResult() < 0) {
                        parseRetData(content, viewId, 403);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 403);
                }
            }
        }
    }

    void rentRequest(int viewId, String lockNo, String phone)
            throws Exception {
        // Sends the lock number and phone. The callback delivers an RRentRequest, and uses code
        // 405 only for error and parse-failure results.
        PRentRequest pBean = new PRentRequest(lockNo, phone);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new RentRequestCallback(viewId, request));
    }

    /**
     * Unlike most callbacks, it has no negative-result check. The parsed RRentRequest goes to the
     * listener whatever its result value, and only a JSON mismatch falls back to RetData or
     * ErrorData.
     */
    private class RentRequestCallback extends HttpRequestTask {
        private final int viewId;

        RentRequestCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(405);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RRentRequest result = gson.fromJson(content, RRentRequest.class);
                    // The viewId is the only tag on success. The listener has to read the result
                    // field itself to tell a refused rent request apart from an accepted one.
                    result.setViewId(viewId);
                    onResult(result);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 405);
                }
            }
        }
    }

    void rentCaptcha(int viewId, String lockNo, String phone, String orderNo, String capt)
            throws Exception {
        // The four values go to PRentCaptcha in the order lock number, phone, order number,
        // captcha. Code 406 marks this call's error and fallback results.
        PRentCaptcha pBean = new PRentCaptcha(lockNo, phone, orderNo, capt);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new RentCaptchaCallback(viewId, request));
    }

    /**
     * Typed-reply flow with RRentCaptcha: a negative result is re-sent as RetData tagged 406, and
     * a parse failure goes through parseResponse with the same code.
     */
    private class RentCaptchaCallback extends HttpRequestTask {
        private final int viewId;

        RentCaptchaCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(406);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RRentCaptcha result = gson.fromJson(content, RRentCaptcha.class);
                    if (result.getResult() < 0) {
                        parseRetData(content, viewId, 406);
                        return;
                    }
                    result.setViewId(viewId);
                    onResult(result);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 406);
                }
            }
        }
    }

    /**
     * pageSize, page and id are boxed and passed to PGetRecord as given, including null.
     */
    void getRecord(int viewId, Integer pageSize, Integer page, Integer id)
            throws Exception {
        // The reply is parsed as RecordBeanList. The error, negative-result and parse-failure
        // paths use code 215.
        PGetRecord pBean = new PGetRecord(pageSize, page, id);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetRecordCallback(viewId, request));
    }

    /**
     * Follows the typed pattern. A successful RecordBeanList carries only the viewId, while every
     * failure shape carries code 215.
     */
    private class GetRecordCallback extends HttpRequestTask {
        private final int viewId;

        GetRecordCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(215);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RecordBeanList r = gson.fromJson(content, RecordBeanList.class);
                    if (r.getResult() < 0) {
                        parseRetData(content, viewId, 215);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 215);
                }
            }
        }
    }

    void rent(int viewId, String bikeReqToken, String bikeCode, String bikeKey, int time)
            throws Exception {
        // The token, bike code and bike key are strings and time is an int, all passed to PRent in
        // this order. Failures are tagged 202.
        PRent pBean = new PRent(bikeReqToken, bikeCode, bikeKey, time);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new RentCallback(viewId, request));
    }

    /**
     * Typed-reply flow for RRent: a result below zero turns into RetData with code 202, and the
     * successful object carries only the viewId.
     */
    private class RentCallback extends HttpRequestTask {
        private final int viewId;

        RentCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(202);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RRent r = gson.fromJson(content, RRent.class);
                    if (r.getResult() < 0) {
                        parseRetData(content, viewId, 202);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 202);
                }
            }
        }
    }

    void getDeposit(int viewId)
            throws Exception {
        // MethodRequest carries only the method name, so the body holds no user-specific values
        // beyond what getPStr adds. The reply is RGetDeposit, and failures are tagged 315.
        MethodRequest pBean = new MethodRequest("JHGetDeposit");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetDepositCallback(viewId, request));
    }

    /**
     * Follows the typed pattern with code 315. A negative result means the listener never sees an
     * RGetDeposit for that call.
     */
    private class GetDepositCallback extends HttpRequestTask {
        private final int viewId;

        GetDepositCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(315);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RGetDeposit r = gson.fromJson(content, RGetDeposit.class);
                    if (r.getResult() < 0) {
                        parseRetData(content, viewId, 315);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 315);
                }
            }
        }
    }

    /**
     * 离车确认
     *
     * @param viewId
     * @param tripId:行程id
     */
    void returnImmediately(int viewId, String tripId)
            throws Exception {
        // Sends only the trip id. The callback delivers plain RetData or ErrorData with code 209,
        // never a typed class.
        PReturnImmediately pBean = new PReturnImmediately(tripId);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new ReturnImmediatelyCallback(viewId, request));
    }

    /**
     * Either an ErrorData from the error prefix, or whatever parseResponse makes of the body, both
     * tagged 209.
     */
    private class ReturnImmediatelyCallback extends HttpRequestTask {
        private final int viewId;

        ReturnImmediatelyCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(209);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 209);
            }
        }
    }

    /**
     * Uploads a file to a separate upload endpoint rather than the JSON controller, and reports
     * progress through the listener given here, not through ResultCallback. The reply is parsed as
     * RFileBean with code 601.
     */
    void uploadPicture(int viewId, File file, String filename, UploadProgressListener listener)
            throws Exception {
        // The upload endpoint is also resolved through Backend.url, the same way as the controller
        // address.
        String url = Backend.url("https://app.bikeshare.example/bikeService/uploadpic.do");

        // The null is never sent: every branch below assigns a body.
        RequestBody requestBody = null;
        // The media type comes from the file name suffix only. The match ignores case, "jpeg" and
        // "jpg" both map to JPEG, and any other suffix is sent as plain bytes. The file content is
        // not inspected.
        filename = filename.toLowerCase(Locale.US);
        // endsWith does not look for a dot, so a name like "photojpg" also maps to JPEG. The
        // checks run in order, so the first matching suffix decides the type.
        if (filename.endsWith("jpeg") || filename.endsWith("jpg")) {
            requestBody = RequestBody.create(JPEG_TYPE, file);
        } else if (filename.endsWith("png")) {
            requestBody = RequestBody.create(PNG_TYPE, file);
        } else if (filename.endsWith("bmp")) {
            requestBody = RequestBody.create(BMP_TYPE, file);
        } else if (filename.endsWith("gif")) {
            requestBody = RequestBody.create(GIF_TYPE, file);
        } else {
            // Any unmatched suffix, including an empty file name, ends here with
            // application/octet-stream.
            requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        }

        // createRequest wraps the body in ProgressRequestBody, which is how the listener gets
        // progress updates while the bytes are written.
        Request request = createRequest(url, requestBody, listener);

        // newBuilder derives a client that shares the original client's connection pool and
        // dispatcher. The 10-second read and write timeouts apply only to this upload.
        OkHttpClient.Builder builder = client.newBuilder()
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        // The builder's interceptors() is a mutable list of application interceptors. Clearing it
        // removes them from this derived client only; the shared client keeps its own, and network
        // interceptors are not touched.
        builder.interceptors().clear();
        // This local shadows the field of the same name. The task receives the derived client
        // through its constructor, whereas every other task passes the shared field to super.
        OkHttpClient client = builder.build();
        // Runs on the same cached pool as the JSON calls, so an upload does not hold up other
        // requests.
        executor.execute(new UploadPicCallback(viewId, client, request));
    }

    /**
     * The only callback whose constructor takes a client, so the upload can run on the derived
     * client instead of the shared one.
     */
    private class UploadPicCallback extends HttpRequestTask {
        private final int viewId;

        /**
         * The client parameter shadows the outer field, so super gets the upload client with the
         * shortened timeouts.
         */
        UploadPicCallback(int viewId, OkHttpClient client, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(601);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    // There is no negative-result check. Any RFileBean that parses is delivered,
                    // and it is tagged with code 601 as well as the viewId.
                    RFileBean r = gson.fromJson(content, RFileBean.class);
                    r.setReqCode(601);
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 601);
                }
            }
        }
    }

    /**
     * 更新用户昵称
     *
     * @param headKey
     * @param nickName
     */
    void updateUserInfo(int viewId, String headKey, String nickName)
            throws Exception {
        // PUpdateUserInfo takes headKey before nickName. The reply is plain RetData with request code
        // 107.
        PUpdateUserInfo pBean = new PUpdateUserInfo(headKey, nickName);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new UpdateUserInfoCallback(viewId, request));
    }

    /**
     * Only ErrorData or RetData reach the listener from this callback, both carrying code 107.
     */
    private class UpdateUserInfoCallback extends HttpRequestTask {
        private final int viewId;

        UpdateUserInfoCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(107);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 107);
            }
        }
    }

    void identityCheck(int viewId, String realName, String type, String idNumber)
            throws Exception {
        // Real name, document type and id number go to PIdentityCheck in that order. The outcome
        // is plain RetData or ErrorData with code 301.
        PIdentityCheck pBean = new PIdentityCheck(realName, type, idNumber);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new IdentityCheckCallback(viewId, request));
    }

    /**
     * Same two-way split as the other RetData-only callbacks, with code 301.
     */
    private class IdentityCheckCallback extends HttpRequestTask {
        private final int viewId;

        IdentityCheckCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(301);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 301);
            }
        }
    }

    void bindIC(int viewId, String icNo, String realName, String iDNumber)
            throws Exception {
        // uploadIDPhoto below takes real name and id number in the same order.
        PBindIC pBean = new PBindIC(icNo, realName, iDNumber);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new BindICCallback(viewId, request));
    }

    /**
     * Delivers ErrorData or RetData tagged 302; there is no typed reply class for binding a card.
     */
    private class BindICCallback extends HttpRequestTask {
        private final int viewId;

        BindICCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(302);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 302);
            }
        }
    }
    void cleanBalance(int viewId)
            throws Exception {
        // A bare MethodRequest with no parameters. The reply is untyped, with code 501.
        MethodRequest pBean = new MethodRequest("CleanBalance");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new CleanBalanceCallback(viewId, request));
    }

    /**
     * Error-prefixed bodies become ErrorData and anything else goes through parseResponse, both
     * tagged 501.
     */
    private class CleanBalanceCallback extends HttpRequestTask {
        private final int viewId;

        CleanBalanceCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(501);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 501);
            }
        }
    }
    void revokeVirtualCard(int viewId)
            throws Exception {
        // A bare MethodRequest with no parameters; results carry code 504.
        MethodRequest pBean = new MethodRequest("RevokeVirtualCard");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new RevokeVirtualCardCallback(viewId, request));
    }

    /**
     * A RetData-only callback using code 504.
     */
    private class RevokeVirtualCardCallback extends HttpRequestTask {
        private final int viewId;

        RevokeVirtualCardCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(504);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 504);
            }
        }
    }
    void unbindIC(int viewId)
            throws Exception {
        // A bare MethodRequest with no parameters; results carry code 503.
        MethodRequest pBean = new MethodRequest("UnbindIC");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new UnbindICCallback(viewId, request));
    }

    /**
     * A RetData-only callback using code 503.
     */
    private class UnbindICCallback extends HttpRequestTask {
        private final int viewId;

        UnbindICCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(503);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 503);
            }
        }
    }
    /**
     * 退款转账
     * @param viewId
     * @param account
     * @param name
     */
    void refundTransfer(int viewId ,String account,String name)
            throws Exception {
        // PRefundTransfer takes name first and account second, the reverse of this
        // method's parameter order. Keep the order when changing either side.
        PRefundTransfer pBean = new PRefundTransfer(name,account);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new RefundTransferCallback(viewId, request));
    }

    /**
     * Like the upload callback, it has no negative-result check and sets code 602 on the
     * successful RRefundTransfer as well as on the failure shapes.
     */
    private class RefundTransferCallback extends HttpRequestTask {
        private final int viewId;
        RefundTransferCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(602);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RRefundTransfer r = gson.fromJson(content, RRefundTransfer.class);
                    r.setReqCode(602);
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 602);
                }
            }
        }
    }

    /**
     * 获取证件照片信息
     * @param viewId
     */
    void getIDPhoto(int viewId)
            throws Exception {
        // Asks for the stored document photo data. The reply is RGetIDPhoto, and failures are
        // tagged 213.
        MethodRequest pBean = new MethodRequest("GetIDPhoto");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetIDPhotoCallback(viewId, request));
    }

    /**
     * Typed flow for RGetIDPhoto: a negative result is re-parsed as RetData with code 213.
     */
    private class GetIDPhotoCallback extends HttpRequestTask {
        private final int viewId;
        GetIDPhotoCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(213);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RGetIDPhoto r = gson.fromJson(content, RGetIDPhoto.class);
                    if(r.getResult()<0){
                        parseRetData(content,viewId,213);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 213);
                }
            }
        }
    }

    /**
     * 查询骑行结果
     * @param viewId
     */
    void getRidingResult(int viewId)
            throws Exception {
        // Fetches the riding result with no parameters. The reply is RGetRidingResult, and
        // failures are tagged 210.
        MethodRequest pBean = new MethodRequest("GetRidingResult");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetRidingResultCallback(viewId, request));
    }

    /**
     * Typed flow with code 210. A successful RGetRidingResult carries only the viewId.
     */
    private class GetRidingResultCallback extends HttpRequestTask {
        private final int viewId;
        GetRidingResultCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(210);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RGetRidingResult r = gson.fromJson(content, RGetRidingResult.class);
                    if(r.getResult()<0){
                        parseRetData(content,viewId,210);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 210);
                }
            }
        }
    }

    /**
     * 查询当前余额
     *
     * @param viewId
     */
    void getBalance(int viewId)
            throws Exception {
        // Fetches the balance with no parameters. The reply is RGetBalance, and failures are
        // tagged 309.
        MethodRequest pBean = new MethodRequest("GetBalance");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetBalanceCallback(viewId, request));
    }

    /**
     * Typed flow with code 309. A negative result is re-parsed from the same content as RetData.
     */
    private class GetBalanceCallback extends HttpRequestTask {
        private final int viewId;

        GetBalanceCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(309);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RGetBalance r = gson.fromJson(content, RGetBalance.class);
                    if(r.getResult()<0){
                        parseRetData(content,viewId,309);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 309);
                }
            }
        }
    }

    /**
     * 查询是否有身份完过证
     *
     * @param viewId
     */
    void hasIDCheck(int viewId)
            throws Exception {
        // Asks whether the identity check is done. The reply is RHasIDCheck, and failures are
        // tagged 307.
        MethodRequest pBean = new MethodRequest("HasIDCheck");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new HasIDCheckCallback(viewId, request));
    }

    /**
     * Typed flow with code 307. A negative result sends RetData rather than RHasIDCheck.
     */
    private class HasIDCheckCallback extends HttpRequestTask {
        private final int viewId;

        HasIDCheckCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(307);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RHasIDCheck r = gson.fromJson(content, RHasIDCheck.class);
                    if(r.getResult()<0){
                        parseRetData(content,viewId,307);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 307);
                }
            }
        }
    }

    /**
     * 查询IC卡绑定
     *
     * @param viewId
     */
    void getICBinding(int viewId)
            throws Exception {
        // Fetches the card binding with no parameters. The reply is RGetICBinding, and failures
        // are tagged 311.
        MethodRequest pBean = new MethodRequest("GetICBinding");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetICBindingCallback(viewId, request));
    }

    /**
     * Typed flow with code 311 on the error, negative-result and parse-failure paths.
     */
    private class GetICBindingCallback extends HttpRequestTask {
        private final int viewId;

        GetICBindingCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(311);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RGetICBinding r = gson.fromJson(content, RGetICBinding.class);
                    if(r.getResult()<0){
                        parseRetData(content,viewId,311);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 311);
                }
            }
        }
    }

    /**
     * 查询当前用户账户记录
     *
     * @param viewId
     */
    void getUserAccountRecords(int viewId, Integer pageSize, Integer page,
                               Integer id)
            throws Exception {
        // The pageSize, page and id values are boxed and passed through unchanged. The reply is
        // parsed as BillBeanList.
        PGetUserAccountRecords pBean = new PGetUserAccountRecords(pageSize, page, id);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetUserAccountRecordsCallback(viewId, request));
    }

    /**
     * Typed flow for BillBeanList with code 205. The success object carries only the viewId.
     */
    private class GetUserAccountRecordsCallback extends HttpRequestTask {
        private final int viewId;

        GetUserAccountRecordsCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(205);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    BillBeanList r = gson.fromJson(content, BillBeanList.class);
                    if(r.getResult()<0){
                        parseRetData(content,viewId,205);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 205);
                }
            }
        }
    }

    /**
     * 查询骑行轨迹
     *
     * @param viewId
     */
    void getDetailTraderecord(int viewId, String bikeReqToken)
            throws Exception {
        // Sends the bike request token and parses the reply as BikeTrajectoryList. Failures are
        // tagged 211.
        PGetDetailTraderecord pBean = new PGetDetailTraderecord(bikeReqToken);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new BikeTrajectoryCallback(viewId, request));
    }

    /**
     * Typed flow with code 211. The class name differs from the method name, and it is this
     * callback that getDetailTraderecord queues.
     */
    private class BikeTrajectoryCallback extends HttpRequestTask {
        private final int viewId;

        BikeTrajectoryCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(211);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    BikeTrajectoryList r = gson.fromJson(content, BikeTrajectoryList.class);
                    if(r.getResult()<0){
                        parseRetData(content,viewId,211);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 211);
                }
            }
        }
    }


    /**
     * 微信支付
     *
     * @param viewId
     */
    void wxPay(int viewId, String money, String tripId)
            throws Exception {
        // The amount goes as a string, together with the trip id. The reply is RWXpay, and
        // failures are tagged 305.
        PWXpay pBean = new PWXpay(money, tripId);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new WXpayCallback(viewId, request));
    }

    /**
     * Typed flow with code 305. A negative result gives RetData, so the listener does not receive
     * payment fields for that call.
     */
    private class WXpayCallback extends HttpRequestTask {
        private final int viewId;

        WXpayCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(305);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RWXpay r = gson.fromJson(content, RWXpay.class);
                    if(r.getResult()<0){
                        parseRetData(content,viewId,305);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 305);
                }
            }
        }
    }

    /**
     * 支付宝支付
     *
     * @param viewId
     * @param money
     * @param tripId
     */
    void alipay(int viewId, String money, String tripId)
            throws Exception {
        // Takes the same parameters as wxPay, in the same order, but builds PAlipay and parses
        // RAlipay. Failures are tagged 304.
        PAlipay pBean = new PAlipay(money, tripId);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new AlipayCallback(viewId, request));
    }

    /**
     * Typed flow with code 304, following the same steps as WXpayCallback.
     */
    private class AlipayCallback extends HttpRequestTask {
        private final int viewId;

        AlipayCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(304);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RAlipay r = gson.fromJson(content, RAlipay.class);
                    if(r.getResult()<0){
                        parseRetData(content,viewId,304);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 304);
                }
            }
        }
    }


    /**
     * 查询当前套餐
     *
     * @param viewId
     */
    void queryPackage(int viewId)
            throws Exception {
        // PQueryPackage takes no arguments. The reply is RPackage, and failures are tagged 310.
        PQueryPackage pBean = new PQueryPackage();
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new QueryPackageCallback(viewId, request));
    }

    /**
     * Typed flow with code 310.
     */
    private class QueryPackageCallback extends HttpRequestTask {
        private final int viewId;

        QueryPackageCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(310);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RPackage r = gson.fromJson(content, RPackage.class);
                    if(r.getResult()<0){
                        parseRetData(content,viewId,310);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 310);
                }
            }
        }
    }


    /**
     * 取消支付
     * @param viewId
     * @param tripId
     * @param money
     */
    void cancelPay(int viewId ,String orderNo,String msg)
            throws Exception {
        // cancelPay takes the order number, then a message. The reply is plain
        // RetData with request code 313.
        PCancelPay pBean = new PCancelPay(orderNo,msg);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new CancelPayCallback(viewId, request));
    }

    /**
     * Delivers ErrorData or RetData tagged 313; no typed class is parsed.
     */
    private class CancelPayCallback extends HttpRequestTask {
        private final int viewId;
        CancelPayCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(313);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 313);
            }
        }
    }

    /**
     * 添加代金券
     * @param viewId
     */
    void addVoucher(int viewId)
            throws Exception {
        // A bare MethodRequest with no parameters; results carry code 314.
        MethodRequest pBean = new MethodRequest("AddVoucher");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new AddVoucherCallback(viewId, request));
    }

    /**
     * A RetData-only callback using code 314.
     */
    private class AddVoucherCallback extends HttpRequestTask {
        private final int viewId;
        AddVoucherCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(314);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 314);
            }
        }
    }

    /**
     * CP渠道退款接口
     * @param viewId
     */
    void cpRefund(int viewId)
            throws Exception {
        // A bare MethodRequest with no parameters; results carry code 316.
        MethodRequest pBean = new MethodRequest("CPRefund");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new CPRefundCallback(viewId, request));
    }

    /**
     * A RetData-only callback using code 316.
     */
    private class CPRefundCallback extends HttpRequestTask {
        private final int viewId;
        CPRefundCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(316);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 316);
            }
        }
    }

    //******************************************************************************************************************

    void updateToken(int viewId, String oldToken, String newToken)
            throws Exception {
        // The old token goes first and the new token second. The outcome is RetData or ErrorData
        // with code 108.
        PUpdateToken pBean = new PUpdateToken(oldToken, newToken);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new UpdateTokenCallback(viewId, request));
    }

    /**
     * A RetData-only callback using code 108.
     */
    private class UpdateTokenCallback extends HttpRequestTask {
        private final int viewId;

        UpdateTokenCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(108);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 108);
            }
        }
    }

    void getFeedbackReply(int viewId, Integer page, String bikeno)
            throws Exception {
        // The page is boxed and passed through as given, including null, together with the bike
        // number. The reply is RGetFeedbackReply, and failures are tagged 110.
        PGetFeedbackReply pBean = new PGetFeedbackReply(page, bikeno);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetFeedbackReplyCallback(viewId, request));
    }

    /**
     * Typed flow with code 110.
     */
    private class GetFeedbackReplyCallback extends HttpRequestTask {
        private final int viewId;

        GetFeedbackReplyCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(110);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RGetFeedbackReply r = gson.fromJson(content, RGetFeedbackReply.class);
                    if (r.getResult() < 0) {
                        parseRetData(content, viewId, 110);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 110);
                }
            }
        }
    }

    void sendFeedback(int viewId, String type, String bikeNo, String content, String picKey, double lng, double lat)
            throws Exception {
        // Longitude comes before latitude here and in PSendFeedback, the reverse of
        // uploadLocation, so swapping them compiles without error but sends the wrong coordinates.
        // Results carry code 109.
        PSendFeedback pBean = new PSendFeedback(type, bikeNo, content, picKey, lng, lat);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new SendFeedbackCallback(viewId, request));
    }

    /**
     * A RetData-only callback using code 109.
     */
    private class SendFeedbackCallback extends HttpRequestTask {
        private final int viewId;

        SendFeedbackCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(109);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 109);
            }
        }
    }

    void updateTraderecord(int viewId, String tradeId, String ridingKm, String carbon, String calorie)
            throws Exception {
        // The ride figures are sent as strings.
        PUpdateTraderecord pBean = new PUpdateTraderecord(tradeId, ridingKm, carbon, calorie);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new UpdateTraderecordCallback(viewId, request));
    }

    /**
     * A RetData-only callback using code 212 for the ride figures update.
     */
    private class UpdateTraderecordCallback extends HttpRequestTask {
        private final int viewId;

        UpdateTraderecordCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(212);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 212);
            }
        }
    }

    void uploadIDPhoto(int viewId, String realName, String idNumber, String positiveKey, String backKey, String inhandKey)
            throws Exception {
        // The three photo keys follow the name and id number.
        PUploadIDPhoto pBean = new PUploadIDPhoto(realName, idNumber, positiveKey, backKey, inhandKey);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new UploadIDPhotoCallback(viewId, request));
    }

    /**
     * A RetData-only callback using code 214 for the identity photo keys.
     */
    private class UploadIDPhotoCallback extends HttpRequestTask {
        private final int viewId;

        UploadIDPhotoCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(214);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 214);
            }
        }
    }

    void getLockNo(int viewId, String bikeNo, boolean eflag)
            throws Exception {
        // Sends the bike number and the boolean flag. The reply is RGetLockNo, and failures are
        // tagged 206.
        PGetLockNo pBean = new PGetLockNo(bikeNo, eflag);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetLockNoCallback(viewId, request));
    }

    /**
     * Has no negative-result check: any RGetLockNo that parses is delivered with only its viewId.
     * The listener reads the result field itself.
     */
    private class GetLockNoCallback extends HttpRequestTask {
        private final int viewId;

        GetLockNoCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(206);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RGetLockNo r = gson.fromJson(content, RGetLockNo.class);
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 206);
                }
            }
        }
    }

    /**
     * Can be called again to swap listeners. UiHandler reads its reference when each message is
     * handled, so results already queued go to the newest listener.
     */
    public void setListener(ResultCallback listener) {
        this.listener = listener;
        // The handler gets only a weak reference; the field assignment above is what keeps the
        // listener from being collected.
        handler.setListener(listener);
    }


    void getCaptcha(int viewId, String mobile)
            throws Exception {
        // Sends the mobile number. The outcome is RetData or ErrorData with code 101.
        PGetCaptcha pBean = new PGetCaptcha(mobile);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetCaptchaCallback(viewId, request));
    }


    /**
     * A RetData-only callback using code 101.
     */
    private class GetCaptchaCallback extends HttpRequestTask {
        private final int viewId;

        GetCaptchaCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(101);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 101);
            }
        }
    }

    /**
     * Sends a phone login, records the request string in AppState, and tags the request so it can
     * be recognised later through Request.tag(). The reply is RUserLogin, and failures are tagged
     * 103.
     */
    void login(int viewId, String phone, String devid) throws Exception {
        UserLoginRequest userLoginRequest = new UserLoginRequest(phone, devid);
        // AppState.userId gets the whole JSON request string before anything is sent, so it keeps
        // that value even if the login then fails.
        AppState.userId = userLoginRequest.getPStr();
        // The builder route exists so the "Login" tag can be attached before build().
        Request.Builder builder = createApiRequestBuilder(RequestBody.create(JSON_TYPE, userLoginRequest.getPStr())).tag("Login");
        executor.execute(new UserLoginCallback(viewId, builder.build()));
    }

    /**
     * Typed flow for RUserLogin with code 103.
     */
    private class UserLoginCallback extends HttpRequestTask {
        private final int viewId;

        UserLoginCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(103);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RUserLogin r = gson.fromJson(content, RUserLogin.class);
                    if (r.getResult() < 0) {
                        parseRetData(content, viewId, 103);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 103);
                }
            }
        }
    }

    void userRegister(int viewId, String phone, String devid, String captcha)
            throws Exception {
        // Phone, device id and captcha go to PUserRegister. The reply is RUserRegister, and
        // failures are tagged 102.
        PUserRegister pBean = new PUserRegister(phone, devid, captcha);
        // The UserLoginRequest here is built from phone and devid only for this assignment. The
        // request actually sent uses pBean.
        AppState.userId = new UserLoginRequest(phone, devid).getPStr();
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new UserRegisterCallback(viewId, request));
    }


    /**
     * Typed flow for RUserRegister with code 102.
     */
    private class UserRegisterCallback extends HttpRequestTask {
        private final int viewId;

        UserRegisterCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(102);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RUserRegister r = gson.fromJson(content, RUserRegister.class);
                    if (r.getResult() < 0) {
                        parseRetData(content, viewId, 102);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 102);
                }
            }
        }
    }

    void thirdPartyLogin(int viewId, String openId, String devid)
            throws Exception {
        // Here AppState.userId comes from PThirdPartyLogin's string, so its content differs from
        // the string a phone login stores. Like the phone login, it is set before sending.
        PThirdPartyLogin pBean = new PThirdPartyLogin(openId, devid);
        AppState.userId = pBean.getPStr();
        // Carries the same "Login" tag as the phone login, so the two are indistinguishable by tag
        // alone.
        Request.Builder builder = createApiRequestBuilder(RequestBody.create(JSON_TYPE, pBean.getPStr())).tag("Login");
        executor.execute(new ThirdPartyLoginCallback(viewId, builder.build()));
    }

    /**
     * Typed flow for RThirdPartyLogin with code 111.
     */
    private class ThirdPartyLoginCallback extends HttpRequestTask {
        private final int viewId;

        ThirdPartyLoginCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(111);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RThirdPartyLogin r = gson.fromJson(content, RThirdPartyLogin.class);
                    if (r.getResult() < 0) {
                        parseRetData(content, viewId, 111);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 111);
                }
            }
        }
    }

    void getUserInfo(int viewId)
            throws Exception {
        // Fetches user info with no parameters. The reply is RGetUserInfo, and failures are tagged
        // 106.
        MethodRequest pBean = new MethodRequest("GetUserInfo");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetUserInfoCallback(viewId, request));
    }

    /**
     * Typed flow with code 106.
     */
    private class GetUserInfoCallback extends HttpRequestTask {
        private final int viewId;

        GetUserInfoCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(106);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RGetUserInfo r = gson.fromJson(content, RGetUserInfo.class);
                    if (r.getResult() < 0) {
                        parseRetData(content, viewId, 106);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 106);
                }
            }
        }
    }


    /**
     * 退出登录
     *
     * @param viewId
     */
    void logout(int viewId)
            throws Exception {
        // A bare MethodRequest. Its callback class, UserLogoutCallback, is declared further down
        // and delivers RetData or ErrorData with code 104.
        MethodRequest pBean = new MethodRequest("UserLogout");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new UserLogoutCallback(viewId, request));
    }

    void virtualRegister(int viewId, String name, String idNumber)
            throws Exception {
        // The name and id number go to PVirtualRegister in that order. The reply is
        // RVirtualRegister, with code 401 on the failure shapes.
        PVirtualRegister pBean = new PVirtualRegister(name, idNumber);
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new VirtualRegisterCallback(viewId, request));
    }

    /**
     * Has no negative-result check: any RVirtualRegister that parses is delivered with only its
     * viewId.
     */
    private class VirtualRegisterCallback extends HttpRequestTask {
        private final int viewId;

        VirtualRegisterCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(401);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RVirtualRegister r = gson.fromJson(content, RVirtualRegister.class);
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 401);
                }
            }
        }
    }

    void getVirtualStatus(int viewId)
            throws Exception {
        // Fetches the virtual card status with no parameters. The reply is RGetVirtualStatus, and
        // failures are tagged 402.
        MethodRequest pBean = new MethodRequest("GetVirtualStatus");
        Request request = createApiRequest(RequestBody.create(JSON_TYPE, pBean.getPStr()));
        executor.execute(new GetVirtualStatusCallback(viewId, request));
    }

    /**
     * Typed flow with code 402.
     */
    private class GetVirtualStatusCallback extends HttpRequestTask {
        private final int viewId;

        GetVirtualStatusCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(402);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                try {
                    RGetVirtualStatus r = gson.fromJson(content, RGetVirtualStatus.class);
                    if (r.getResult() < 0) {
                        parseRetData(content, viewId, 402);
                        return;
                    }
                    r.setViewId(viewId);
                    onResult(r);
                } catch (JsonSyntaxException e) {
                    parseResponse(content, viewId, 402);
                }
            }
        }
    }

    /**
     * The callback for logout: either ErrorData or parseResponse's RetData, both tagged 104.
     */
    private class UserLogoutCallback extends HttpRequestTask {
        private final int viewId;

        UserLogoutCallback(int viewId, Request request) {
            super(client, request);
            this.viewId = viewId;
        }

        @Override
        public void onResponse(String content) {
            if (content.startsWith(errorPrefix)) {
                ErrorData errorData = parseError(content);
                errorData.setReqCode(104);
                errorData.setViewId(viewId);
                onResult(errorData);
            } else {
                parseResponse(content, viewId, 104);
            }
        }
    }

    /**
     * Static, so it holds no reference to the enclosing ApiClient. Messages sitting in the queue
     * therefore keep only this handler and their result objects alive.
     */
    private static class UiHandler extends Handler {
        /**
         * A weak reference means the handler never keeps a listener alive by itself. It is
         * assigned only in setListener.
         */
        private WeakReference<ResultCallback> listenerRef;

        /**
         * Each call replaces the reference, so only the latest listener gets results.
         */
        public void setListener(ResultCallback listener) {
            listenerRef = new WeakReference<ResultCallback>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            // Because listenerRef is assigned only in setListener, that method must run before the
            // first message is handled. If the listener has been collected, the result is dropped
            // without notice.
            if (listenerRef.get() != null) {
                listenerRef.get().onResult(msg.obj);
            }
        }
    }


}
