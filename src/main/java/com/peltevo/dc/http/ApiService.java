package com.peltevo.dc.http;

import com.squareup.otto.Bus;
import com.peltevo.dc.base.net.upload.UploadProgressListener;
import com.peltevo.dc.event.Events;

import com.google.gson.Gson;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * Each method passes its arguments straight to one ApiClient call and lets any exception from it
 * reach the caller. Which request goes out follows from the ApiClient method called, not from this
 * method's name; deleteById, for one, calls getUserInfo.
 */
public class ApiService implements ResultCallback {
    private ApiClient apiClient;
    private Bus eventBus;

    /**
     * The ApiClient is built here around the given OkHttpClient and Gson, with this service
     * registered as its listener.
     */
    public ApiService(Bus eventBus, OkHttpClient okHttpClient, Gson gson) {
        this.eventBus = eventBus;
        this.apiClient = new ApiClient(okHttpClient, gson);
        this.apiClient.setListener(this);
    }

    public void fetchById(int id) throws Exception {
        apiClient.logout(id);
    }

    public void fetchNearby(int id, double latitude, double longitude) throws Exception {
        apiClient.uploadLocation(id, latitude, longitude);
    }

    public void uploadFile(int id, File file, String filename,
                           UploadProgressListener progressListener) throws Exception {
        apiClient.uploadPicture(id, file, filename, progressListener);
    }

    public void submitCodes(int id, Integer code1, Integer code2, Integer code3) throws Exception {
        apiClient.getRecord(id, code1, code2, code3);
    }

    public void submitIdAndValue(int id, Integer code, String value) throws Exception {
        apiClient.getFeedbackReply(id, code, value);
    }

    public void submitValue(int id, String value) throws Exception {
        apiClient.getCaptcha(id, value);
    }

    public void submitPair(int id, String value1, String value2) throws Exception {
        apiClient.login(id, value1, value2);
    }

    public void submitTriple(int id, String value1, String value2, String value3) throws Exception {
        apiClient.userRegister(id, value1, value2, value3);
    }

    public void submitWithCount(int id, String value1, String value2, String value3,
                                int count) throws Exception {
        apiClient.rent(id, value1, value2, value3, count);
    }

    /**
     * Sends the same sendFeedback request as submitLocation, with latitude and longitude fixed at
     * 0.0.
     */
    public void submitQuad(int id, String value1, String value2, String value3,
                           String value4) throws Exception {
        apiClient.sendFeedback(id, value1, value2, value3, value4, 0.0, 0.0);
    }

    public void submitLocation(int id, String value1, String value2, String value3, String value4,
                               double latitude, double longitude) throws Exception {
        apiClient.sendFeedback(id, value1, value2, value3, value4, longitude, latitude);
    }

    public void submitFields(int id, String value1, String value2, String value3, String value4,
                             String value5) throws Exception {
        apiClient.uploadIDPhoto(id, value1, value2, value3, value4, value5);
    }

    public void submitWithFlag(int id, String value, boolean flag) throws Exception {
        apiClient.getLockNo(id, value, flag);
    }

    @Override
    public void onResult(Object result) {
        eventBus.post(new Events.WrappedEvent<>(result));
    }

    public void deleteById(int id) throws Exception {
        apiClient.getUserInfo(id);
    }

    public void deleteByCodes(int id, Integer code1, Integer code2, Integer code3) throws Exception {
        apiClient.getUserAccountRecords(id, code1, code2, code3);
    }

    public void deleteByValue(int id, String value) throws Exception {
        apiClient.getDetailTraderecord(id, value);
    }

    public void deletePair(int id, String value1, String value2) throws Exception {
        apiClient.thirdPartyLogin(id, value1, value2);
    }

    public void deleteTriple(int id, String value1, String value2,
                             String value3) throws Exception {
        apiClient.identityCheck(id, value1, value2, value3);
    }

    public void sendQuad(int id, String value1, String value2, String value3,
                         String value4) throws Exception {
        apiClient.updateTraderecord(id, value1, value2, value3, value4);
    }

    public void cancelById(int id) throws Exception {
        apiClient.hasIDCheck(id);
    }

    public void cancelByValue(int id, String value) throws Exception {
        apiClient.returnImmediately(id, value);
    }

    public void cancelPair(int id, String value1, String value2) throws Exception {
        apiClient.updateUserInfo(id, value1, value2);
    }

    public void cancelTriple(int id, String value1, String value2,
                             String value3) throws Exception {
        apiClient.bindIC(id, value1, value2, value3);
    }

    public void cancelQuad(int id, String value1, String value2, String value3,
                           String value4) throws Exception {
        apiClient.rentCaptcha(id, value1, value2, value3, value4);
    }

    public void removeById(int id) throws Exception {
        apiClient.getBalance(id);
    }

    public void removeByValue(int id, String value) throws Exception {
        apiClient.getStationInfo(id, value);
    }

    public void removePair(int id, String value1, String value2) throws Exception {
        apiClient.cancelPay(id, value1, value2);
    }

    public void queryById(int id) throws Exception {
        apiClient.getDeposit(id);
    }

    public void queryPair(int id, String value1, String value2) throws Exception {
        apiClient.alipay(id, value1, value2);
    }

    public void loadById(int id) throws Exception {
        apiClient.getICBinding(id);
    }

    public void loadPair(int id, String value1, String value2) throws Exception {
        apiClient.wxPay(id, value1, value2);
    }

    public void refreshById(int id) throws Exception {
        apiClient.queryPackage(id);
    }

    public void refreshPair(int id, String value1, String value2) throws Exception {
        apiClient.updateToken(id, value1, value2);
    }

    public void resetById(int id) throws Exception {
        apiClient.cpRefund(id);
    }

    public void resetPair(int id, String value1, String value2) throws Exception {
        apiClient.virtualRegister(id, value1, value2);
    }

    public void lockById(int id) throws Exception {
        apiClient.addVoucher(id);
    }

    public void lockPair(int id, String value1, String value2) throws Exception {
        apiClient.getAroundStationInfo(id, value1, value2);
    }

    public void unlockById(int id) throws Exception {
        apiClient.getRidingResult(id);
    }

    public void unlockPair(int id, String value1, String value2) throws Exception {
        apiClient.rentRequest(id, value1, value2);
    }

    public void activateById(int id) throws Exception {
        apiClient.getIDPhoto(id);
    }

    public void activatePair(int id, String value1, String value2) throws Exception {
        apiClient.refundTransfer(id, value1, value2);
    }

    public void checkById(int id) throws Exception {
        apiClient.getVirtualStatus(id);
    }

    public void payById(int id) throws Exception {
        apiClient.cleanBalance(id);
    }

    public void rateById(int id) throws Exception {
        apiClient.revokeVirtualCard(id);
    }

    public void reportById(int id) throws Exception {
        apiClient.unbindIC(id);
    }
}
