/*
 * Gives the rest of the app one object for starting backend calls and receiving their outcomes as
 * bus events. The constructor builds an ApiClient from the supplied OkHttpClient and Gson and
 * registers this service as its ResultCallback. The request methods therefore return nothing.
 * Whatever ApiClient later passes to onResult is wrapped in an Events.WrappedEvent and posted on
 * the Otto Bus, where callers pick it up by subscribing. The int id that leads every request
 * method is forwarded unchanged and never read here.
 */
package com.peltevo.dc.http;

import com.squareup.otto.Bus;
import com.peltevo.dc.base.net.upload.UploadProgressListener;
import com.peltevo.dc.event.Events;

import com.google.gson.Gson;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * Each method passes its arguments straight to the ApiClient call of the same name and lets any
 * exception from it reach the caller.
 */
public class ApiService implements ResultCallback {
    /**
     * Built once in the constructor and never replaced; it is the only target of the request
     * methods.
     */
    private ApiClient apiClient;
    /**
     * Supplied by the caller; onResult is the only place it is used.
     */
    private Bus eventBus;

    /**
     * The OkHttpClient and Gson go straight into the new ApiClient and are not kept as fields
     * here.
     */
    public ApiService(Bus eventBus, OkHttpClient okHttpClient, Gson gson) {
        this.eventBus = eventBus;
        this.apiClient = new ApiClient(okHttpClient, gson);
        // Registered inside the constructor, so the callback is in place before any request method
        // can be called on this instance.
        this.apiClient.setListener(this);
    }

    public void logout(int id) throws Exception {
        apiClient.logout(id);
    }

    public void uploadLocation(int id, double latitude, double longitude) throws Exception {
        apiClient.uploadLocation(id, latitude, longitude);
    }

    /**
     * progressListener is passed to ApiClient as given; this class never calls it.
     */
    public void uploadPicture(int id, File file, String filename,
                              UploadProgressListener progressListener) throws Exception {
        apiClient.uploadPicture(id, file, filename, progressListener);
    }

    /**
     * pageSize, page and recordId are boxed, so callers may pass null, which is forwarded as null.
     */
    public void getRecord(int id, Integer pageSize, Integer page,
                          Integer recordId) throws Exception {
        apiClient.getRecord(id, pageSize, page, recordId);
    }

    /**
     * page is boxed and may be null, like the paging arguments of getRecord.
     */
    public void getFeedbackReply(int id, Integer page, String bikeNo) throws Exception {
        apiClient.getFeedbackReply(id, page, bikeNo);
    }

    public void getCaptcha(int id, String phone) throws Exception {
        apiClient.getCaptcha(id, phone);
    }

    public void login(int id, String phone, String devid) throws Exception {
        apiClient.login(id, phone, devid);
    }

    public void userRegister(int id, String phone, String devid, String captcha) throws Exception {
        apiClient.userRegister(id, phone, devid, captcha);
    }

    /**
     * Unlike the string arguments, time is a primitive int, so it cannot be left out as null.
     */
    public void rent(int id, String bikeReqToken, String bikeCode, String bikeKey,
                     int time) throws Exception {
        apiClient.rent(id, bikeReqToken, bikeCode, bikeKey, time);
    }

    /**
     * Sends the same sendFeedback request as the overload below, with latitude and longitude fixed
     * at 0.0.
     */
    public void sendFeedback(int id, String type, String bikeNo, String content,
                             String picKey) throws Exception {
        apiClient.sendFeedback(id, type, bikeNo, content, picKey, 0.0, 0.0);
    }

    public void sendFeedback(int id, String type, String bikeNo, String content, String picKey,
                             double latitude, double longitude) throws Exception {
        apiClient.sendFeedback(id, type, bikeNo, content, picKey, longitude, latitude);
    }

    public void uploadIDPhoto(int id, String realName, String idNumber, String positiveKey,
                              String backKey, String inhandKey) throws Exception {
        apiClient.uploadIDPhoto(id, realName, idNumber, positiveKey, backKey, inhandKey);
    }

    public void getLockNo(int id, String bikeNo, boolean eflag) throws Exception {
        apiClient.getLockNo(id, bikeNo, eflag);
    }

    @Override
    public void onResult(Object result) {
        // Otto picks subscribers by the posted object's runtime class, and generic type arguments
        // are erased. So every subscriber to WrappedEvent receives every result and has to check
        // the wrapped value's type itself.
        eventBus.post(new Events.WrappedEvent<>(result));
    }

    public void getUserInfo(int id) throws Exception {
        apiClient.getUserInfo(id);
    }

    /**
     * The three paging values are boxed Integers and may be null, as in getRecord.
     */
    public void getUserAccountRecords(int id, Integer pageSize, Integer page,
                                      Integer accountRecordId) throws Exception {
        apiClient.getUserAccountRecords(id, pageSize, page, accountRecordId);
    }

    public void getDetailTraderecord(int id, String bikeReqToken) throws Exception {
        apiClient.getDetailTraderecord(id, bikeReqToken);
    }

    public void thirdPartyLogin(int id, String openId, String devid) throws Exception {
        apiClient.thirdPartyLogin(id, openId, devid);
    }

    public void identityCheck(int id, String realName, String type,
                              String idNumber) throws Exception {
        apiClient.identityCheck(id, realName, type, idNumber);
    }

    public void updateTraderecord(int id, String tradeId, String ridingKm, String carbon,
                                  String calorie) throws Exception {
        apiClient.updateTraderecord(id, tradeId, ridingKm, carbon, calorie);
    }

    public void hasIDCheck(int id) throws Exception {
        apiClient.hasIDCheck(id);
    }

    public void returnImmediately(int id, String tripId) throws Exception {
        apiClient.returnImmediately(id, tripId);
    }

    public void updateUserInfo(int id, String headKey, String nickName) throws Exception {
        apiClient.updateUserInfo(id, headKey, nickName);
    }

    public void bindIC(int id, String icNo, String realName,
                       String idNumber) throws Exception {
        apiClient.bindIC(id, icNo, realName, idNumber);
    }

    /**
     * All four strings go through unchecked; the captcha is not compared with anything here.
     */
    public void rentCaptcha(int id, String lockNo, String phone, String orderNo,
                            String captcha) throws Exception {
        apiClient.rentCaptcha(id, lockNo, phone, orderNo, captcha);
    }

    public void getBalance(int id) throws Exception {
        apiClient.getBalance(id);
    }

    public void getStationInfo(int id, String lockNo) throws Exception {
        apiClient.getStationInfo(id, lockNo);
    }

    public void cancelPay(int id, String orderNo, String msg) throws Exception {
        apiClient.cancelPay(id, orderNo, msg);
    }

    public void getDeposit(int id) throws Exception {
        apiClient.getDeposit(id);
    }

    /**
     * money arrives as a String and is neither parsed nor checked here.
     */
    public void alipay(int id, String money, String tripId) throws Exception {
        apiClient.alipay(id, money, tripId);
    }

    public void getICBinding(int id) throws Exception {
        apiClient.getICBinding(id);
    }

    /**
     * Takes the same three arguments as alipay and forwards them the same way.
     */
    public void wxPay(int id, String money, String tripId) throws Exception {
        apiClient.wxPay(id, money, tripId);
    }

    public void queryPackage(int id) throws Exception {
        apiClient.queryPackage(id);
    }

    /**
     * Both tokens are forwarded as given; nothing here checks that they are set or that they
     * differ.
     */
    public void updateToken(int id, String oldToken, String newToken) throws Exception {
        apiClient.updateToken(id, oldToken, newToken);
    }

    public void cpRefund(int id) throws Exception {
        apiClient.cpRefund(id);
    }

    public void virtualRegister(int id, String name, String idNumber) throws Exception {
        apiClient.virtualRegister(id, name, idNumber);
    }

    public void addVoucher(int id) throws Exception {
        apiClient.addVoucher(id);
    }

    /**
     * lat and lng are Strings here, unlike the doubles of uploadLocation; no conversion happens on
     * the way through.
     */
    public void getAroundStationInfo(int id, String lat, String lng) throws Exception {
        apiClient.getAroundStationInfo(id, lat, lng);
    }

    public void getRidingResult(int id) throws Exception {
        apiClient.getRidingResult(id);
    }

    public void rentRequest(int id, String lockNo, String phone) throws Exception {
        apiClient.rentRequest(id, lockNo, phone);
    }

    public void getIDPhoto(int id) throws Exception {
        apiClient.getIDPhoto(id);
    }

    public void refundTransfer(int id, String account, String name) throws Exception {
        apiClient.refundTransfer(id, account, name);
    }

    public void getVirtualStatus(int id) throws Exception {
        apiClient.getVirtualStatus(id);
    }

    public void cleanBalance(int id) throws Exception {
        apiClient.cleanBalance(id);
    }

    public void revokeVirtualCard(int id) throws Exception {
        apiClient.revokeVirtualCard(id);
    }

    public void unbindIC(int id) throws Exception {
        apiClient.unbindIC(id);
    }
}
