/*
 * Builds the POST that uploads one ride record, then maps the server's answer to a tag on the
 * record and reports it through UploadCallback. UploadTask drives it: prepareRequest builds the
 * request, and onResult receives either the response body or an "error:" string.
 */
package com.galtavia.smartlocker.ble.upload;

import com.peltevo.dc.base.model.BikeRecordBean;
import com.galtavia.smartlocker.ble.protocol.ByteUtils;
import com.galtavia.smartlocker.ble.upload.request.BikeRecordRequest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadRecordTask extends UploadTask {

    private BikeRecordBean record;
    private UploadCallback callback;

    public UploadRecordTask(OkHttpClient client, BikeRecordBean record) {
        super(client);
        this.record = record;
    }

    private Request buildRequest(BikeRecordBean record) throws JSONException {

        // The trade number keeps its first eight characters and hex-decodes the rest into text
        // with the default charset, so "ABCDEFGH3132" becomes "ABCDEFGH12". A value shorter than
        // eight characters makes substring throw.
        String preCode = record.getBikeTradeNo().substring(0, 8);
        byte[] hexbytes = ByteUtils.hexToBytes(record.getBikeTradeNo().substring(8, record.getBikeTradeNo().length()));
        String hexTrade = new String(hexbytes);
        hexTrade = preCode + hexTrade;

        BikeRecordRequest request = new BikeRecordRequest(record.getPhone(),
                record.getStationName(), hexTrade, record.getTimestamp(), record.getTransType(),
                record.getMackey(), record.getIndex(), record.getCap(),
                record.getVol(), record.getLat(), record.getLon(), record.getDistance(),
                record.getCarbon(), record.getCalorie());
        String pStr = request.getPStr();

        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE,
                pStr);
        Request.Builder builder = new Request.Builder()
                .url(com.peltevo.dc.base.net.Backend.url("https://api.bikeshare.example/bikeshare/APPController.do"));
        builder.post(requestBody);
        return builder.build();
    }

    @Override
    protected void prepareRequest() {
        try {
            // On a JSON failure, request stays null and run sends nothing, so no callback fires
            // for this record.
            request = buildRequest(record);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onResult(String result) {
        // Transport and HTTP errors become tag "2", the retry tag in RecordQueueManager.
        if (result.startsWith(errorPrefix)) {
            record.setTag("2");
            if (callback != null) {
                callback.onUploadFailure(record);
            }
        } else {
            try {
                JSONObject jsonObj = new JSONObject(result);
                int tag = jsonObj.optInt("result", -1);
                // Any result of zero or more counts as success and becomes the tag itself; for
                // example, 500 becomes "500".
                if (tag >= 0) {
                    record.setTag("" + tag);
                    if (callback != null) {
                        callback.onUploadSuccess(record);
                    }
                } else {
                    // Negative results split at -900. Values such as -903 or -950 give the retry
                    // tag "2". Values from -899 to -1, including a missing result read as -1, give
                    // "1", which drops the record.
                    record.setTag(tag <= -900 ? "2" : "1");
                    if (callback != null) {
                        callback.onUploadFailure(record);
                    }
                }
            } catch (Exception e) {
                // A body that is not JSON is retried like a transport error.
                record.setTag("2");
                if (callback != null) {
                    callback.onUploadFailure(record);
                }
            }
        }
    }

    public interface UploadCallback {

        void onUploadSuccess(BikeRecordBean record);

        void onUploadFailure(BikeRecordBean record);
    }
}
