package com.galtavia.smartlocker.ble.upload.request;

import com.peltevo.dc.base.request.BaseRequest;

/**
 * One ride record of the lock (0x46 frame) as the server takes it:
 * {"method":"UploadBikeRecord","params":{"phone","stationName","bikeTradeNo","timestamp",
 * "transType","mackey","index","cap","vol","lat","lon","distance","carbon","calorie"}}, all strings.
 * phone: the account id as 12 BCD digits ("0" + 11 digits); bikeTradeNo: the lock's trade number,
 * 8 hex digits (the serverTime of the unlock, big-endian) then 9 characters (the lock name's bike
 * number); timestamp: seconds; transType "00" = rent record, anything else = return record;
 * mackey: 32 hex digits, the first 16 bytes of HMAC-SHA256 keyed with the lock secret (its 24 hex
 * digits as ASCII) over the upper-case hex of frame bytes 4-51 (phone .. type .. reserved); cap, index, vol: lock counters; lat/lon "0" when unknown; distance,
 * carbon, calorie: the ride's figures from the phone. Reply {"result":n}: n >= 0 is taken (500 =
 * authorized), -903 = log in again, other negatives are rejected.
 */
public class BikeRecordRequest extends BaseRequest {

    public BikeRecordRequest(String phone, String stationName, String bikeTradeNo, String timestamp,
                             String transType, String mackey, String index, String cap, String vol,
                             String lat, String lon, String distance, String carbon, String calorie) {
        bodyAdd("phone", phone);
        bodyAdd("stationName", stationName);
        bodyAdd("bikeTradeNo", bikeTradeNo);
        bodyAdd("timestamp", timestamp);
        bodyAdd("transType", transType);
        bodyAdd("mackey", mackey);
        bodyAdd("index", index);
        bodyAdd("cap", cap);
        bodyAdd("vol", vol);
        bodyAdd("lat", lat);
        bodyAdd("lon", lon);
        bodyAdd("distance", distance);
        bodyAdd("carbon", carbon);
        bodyAdd("calorie", calorie);
    }

    @Override
    protected void method() {
        method = "UploadBikeRecord";
    }
}
