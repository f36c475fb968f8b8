/*
 * Handles notifications from a lock device over BLE and forwards their results. onDataReceived
 * sorts input by channel. Channels 3 and 4 carry a chunked stream that handleStreamData filters
 * for repeats, joins into a 75-byte frame and turns into a BikeRecordBean for the
 * ProtocolListener. Other channels carry single framed replies, which are sent by command byte to
 * the record, unlock or stop handlers. Results go to the in-process listener and to remote
 * IRemoteCallback clients, and every remote broadcast holds the shared lock. Handlers write the
 * SessionState unlock and pair flags and read SessionState to fill in records.
 */
package com.galtavia.smartlocker.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.peltevo.dc.base.model.GpsPoint;
import com.peltevo.dc.base.log.AppLog;
import com.peltevo.dc.base.log.BikeUtils;
import com.peltevo.dc.base.log.ObjectUtils;
import com.peltevo.dc.base.model.BikeRecordBean;
import com.galtavia.smartlocker.ble.callback.IRemoteCallback;
import com.galtavia.smartlocker.ble.protocol.ByteUtils;
import com.galtavia.smartlocker.ble.protocol.ResponseParser;
import com.galtavia.smartlocker.ble.protocol.SessionState;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 蓝牙通知回调类
 */

public class BleEventDispatcher {
    private static final String TAG = "BleEventDispatcher";

    /**
     * Error text sent with every notifyErrorCode broadcast, whatever the code; it is loaded from
     * resources in the constructor.
     */
    public String sendErrorMsg = "";

    //蓝牙设备相关信息
    private Context context;
    /**
     * Its name supplies the bike number in record replies; it is null until setDevice and again
     * after clearDevice.
     */
    private BluetoothDevice device;

    /**
     * Holds stream chunks across calls until at least 75 bytes have arrived.
     */
    private byte[] buffer = new byte[0];
    /**
     * Hex of the previous stream chunk, used to drop a chunk identical to the one just before it;
     * it is reset to "" at frame start and after each complete frame, so a repeat is accepted at
     * those points.
     */
    private String lastData = "";

    /**
     * Remote clients, supplied by the creator; each broadcast below walks it between
     * beginBroadcast and finishBroadcast.
     */
    private RemoteCallbackList<IRemoteCallback> callbackList;

    /**
     * Keeps broadcasts from different threads from overlapping, since a RemoteCallbackList allows
     * only one open beginBroadcast at a time.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * Fallback error text when ResponseParser.describeStatus gives nothing, and the text for
     * unexpected commands.
     */
    private String protocolErrorMsg = "";
    private ProtocolListener listener;

    /**
     * In-process receiver of parsed results, set through setListener; every call site checks it
     * for null first.
     */
    interface ProtocolListener {

        /**
         * state is 0 on success; on failure it is the first byte of the reply body, or 0 if the
         * body is null or empty.
         */
        void onUnlockResult(boolean isOpen, int state);

        void onRecordResult(boolean isOk, BikeRecordBean bean);

        void onStart();

        void onStop();
    }


    /**
     * Both error strings are read from resources once, so the context must resolve them at
     * construction.
     */
    BleEventDispatcher(Context context, RemoteCallbackList<IRemoteCallback> callbackList) {
        this.context = context;
        this.callbackList = callbackList;
        this.protocolErrorMsg = context.getString(R.string.ble_protocol_error);
        this.sendErrorMsg = context.getString(R.string.ble_send_error);
    }

    //骑行记录回调
    private void notifyRecord(String model, String time, String bikeNo, String distance) {
        lock.lock();
        try {
            // A client that throws RemoteException is logged and skipped, and the loop goes on to
            // the others.
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onRecord(model, time, bikeNo, distance);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    //获取骑行信息
    private void handleRecordReply(byte[] data) {
        String model = "";
        String time = "";
        String bikeNo = "";
        String distance = "";
        // The reply body must be exactly 11 bytes with status 0 in byte 0: the model is bytes 1–2,
        // the time is bytes 4–7 and the distance is bytes 8–9.
        if (data != null && data.length == 11 && data[0] == 0) {
            model = ByteUtils.bytesToHex(ByteUtils.subBytes(data, 1, 2));
            time = ByteUtils.bytesToHex(ByteUtils.subBytes(data, 4, 4));
            byte[] distanceBytes = ByteUtils.subBytes(data, 8, 2);
            if (distanceBytes != null) {
                // The distance is little-endian in hundredths: bytes 0x34, 0x12 give hex "1234" =
                // 4660, which is formatted as "46.60".
                Integer value = Integer.parseInt(ByteUtils.byteToHex(distanceBytes[1]) + ByteUtils.byteToHex(distanceBytes[0]), 16);
                // Locale.US keeps the decimal separator a dot whatever the device locale.
                distance = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format((float) (value) / 100);
            }
            // With no device set, the record goes out with an empty bike number.
            bikeNo = device != null ? BikeUtils.extractBikeNumber(device.getName()) : "";
            notifyRecord(model, time, bikeNo, distance);
        } else {
            AppLog.logError(TAG, "error:" + ByteUtils.bytesToHex(data));
            String msg = ResponseParser.describeStatus(data);
            if (BikeUtils.isNullOrEmpty(msg)) {
                msg = protocolErrorMsg;
            }
            // 65, the record-reply command, serves as the error code so clients can tell which
            // request failed.
            notifyErrorMessage(65, msg);
        }
    }

    //状态回调
    private void notifyCode(int code) {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).setStatus(code);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    //开锁指令回复
    private void handleUnlockReply(byte[] data) {
        // Success is a body of one byte equal to 0; any other body, including null, counts as
        // failure.
        if (data != null && data.length == 1 && data[0] == 0) {
            // The flag is set before clients and the listener are told, so they see the unlocked
            // state.
            SessionState.unlocked = true;
            notifyCode(66);
            if (listener != null) {
                listener.onUnlockResult(true, 0);
            }
        } else {
            AppLog.logError(TAG, "error:" + ByteUtils.bytesToHex(data));
            String msg = ResponseParser.describeStatus(data);
            if (BikeUtils.isNullOrEmpty(msg)) {
                msg = protocolErrorMsg;
            }
            notifyErrorMessage(66, msg);
            if (listener != null) {
                byte state = 0;
                if (data != null && data.length > 0) {
                    state = data[0];
                }
                listener.onUnlockResult(false, state);
            }
        }
    }

    //关锁指令回复
    private void handleStopReply(byte[] data) {
        // The body is not read: any command-80 frame clears both session flags and then tells the
        // listener.
        SessionState.unlocked = false;
        SessionState.paired = false;
        if (listener != null) {
            listener.onStop();
        }
    }

    /**
     * Gets raw chunks from channels 3 and 4 and builds one 75-byte record frame out of them.
     */
    private void handleStreamData(byte[] data) {
        String details = ByteUtils.bytesToHex(data);
        //过滤重复数据
        if (lastData.equalsIgnoreCase(details)) {
            return;
        }
        lastData = details;
        // When ByteUtils.isZeroString matches the chunk, lastData is cleared so the same chunk is
        // not filtered next time.
        if (ByteUtils.isZeroString(lastData)) {
            lastData = "";
        }
        // A chunk that passes isRecordFrame starts a new frame. If its third byte is 0, the
        // buffer is emptied and onStart fires; otherwise the chunk replaces the buffer. Any other
        // chunk is appended to the buffer.
        if (ResponseParser.isRecordFrame(data)) {
            if (data[2] == 0) {
                buffer = new byte[0];
                lastData = "";
                //帧长为0时通知开始
                if (listener != null) {
                    listener.onStart();
                }
            } else {
                // This chunk begins a new frame, so any earlier partial frame is thrown away.
                buffer = data;
            }
        } else {
            buffer = ByteUtils.concat(buffer, data);
        }
        //如果接收到的包大于等于帧总长度，则对数据进行处理
        if (buffer.length >= 75) {
            lastData = "";
            //buffer进行校验
            String temp = ByteUtils.bytesToHex(buffer);
            AppLog.logError(TAG, "@@@@@@Read6:" + temp);
            // Bytes past 75 are dropped, not kept toward the next frame.
            buffer = ByteUtils.subBytes(buffer, 0, 75);
            if (ResponseParser.isValidFrame(buffer)) {
                //取出内容
                String millage = temp.substring(8, 20);
                String imei = temp.substring(20, 46);
                // Bytes 23–26 are reversed (little-endian) and read as a Long, so all four bytes
                // stay unsigned.
                String sequence = "" + Long.parseLong(ByteUtils.bytesToHex(new byte[]{buffer[26], buffer[25], buffer[24], buffer[23]}), 16);
                // Byte 27 gives the status, bytes 52–67 the end-point string, byte 68 acc, and
                // bytes 69–71 read big-endian give the gps value.
                String status = temp.substring(54, 56);
                String endPointString = temp.substring(104, 136);
                String acc = temp.substring(136, 138);
                String gps = "" + Integer.parseInt(temp.substring(138, 144), 16);
                // Bytes 72–73 little-endian in hundredths: 0x10, 0x04 give "0410" = 1040,
                // formatted as "10.40".
                Integer battery = Integer.parseInt(temp.substring(146, 148) + temp.substring(144, 146), 16);
                String elec = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format((float) (battery) / 100);
                // The buffer is cleared only after a valid frame; after an invalid one it keeps
                // the truncated 75 bytes until a chunk passing isRecordFrame replaces it.
                buffer = new byte[0];
                BikeRecordBean record = new BikeRecordBean(millage, imei, sequence, status, endPointString, acc, gps, elec,
                        "" + SessionState.accuracy, SessionState.password, SessionState.sessionKey, "0");
                // Each record gets a fresh UUID.
                record.setRecordId(BikeUtils.generateUuid());
                // The account id is set only when a current user exists and has a non-empty id.
                if (ObjectUtils.isNotNull(SessionState.currentUser) && !BikeUtils.isNullOrEmpty(SessionState.currentUser.accountId)) {
                    record.setAccountId(SessionState.currentUser.accountId);
                }
                // A latitude or longitude of exactly 0 means no fix, and the record then carries
                // no GPS point.
                if (SessionState.latitude != 0 && SessionState.longitude != 0) {
                    GpsPoint item = BikeUtils.toGps(SessionState.latitude, SessionState.longitude);
                    record.setGpsPoint(item.getX(), item.getY());
                }
                //取出业务数据
                if (listener != null) {
                    listener.onRecordResult(true, record);
                }
            } else {
                lastData = "";
                if (listener != null) {
                    listener.onRecordResult(false, null);
                }
            }
        }
    }

    //状态回调
    void notifyReset() {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).reset();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * The code varies but the text is always sendErrorMsg; use notifyErrorMessage for custom text.
     */
    void notifyErrorCode(int code) {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onError(code, sendErrorMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    void notifyErrorMessage(int code, String msg) {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onError(code, msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Stream channels skip frame checks here because handleStreamData checks the joined frame; on
     * other channels an invalid frame is dropped with no client notification.
     */
    public void onDataReceived(int channel, byte[] data) {
        if (channel == 3 || channel == 4) {
            handleStreamData(data);
        } else if (ResponseParser.isValidFrame(data)) {
            byte[] body = ResponseParser.extractPayload(data);
            byte command = ResponseParser.getCommand(data);
            AppLog.logError(TAG, "cmd:" + channel + " bCmd:" + command);
            // The record reply (65) is accepted only on channel 1 and the unlock reply (66) only
            // on channel 2. Command 80 is accepted on any channel. Any other pairing is reported
            // with the command byte as the error code.
            if (channel == 1 && command == 65) {
                // 骑行记录回复
                handleRecordReply(body);
            } else if (channel == 2 && command == 66) {
                // 开锁回复
                handleUnlockReply(body);
            } else if (command == 80) {
                // 关锁回复
                handleStopReply(body);
            } else {
                // The command byte is widened to an int, so values of 0x80 and above arrive as
                // negative codes.
                notifyErrorMessage(command, protocolErrorMsg);
            }
        }
    }

    /**
     * Record replies read this device's name when they are parsed, not when it is set.
     */
    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setListener(ProtocolListener listener) {
        this.listener = listener;
    }

    /**
     * Record replies parsed afterwards carry an empty bike number.
     */
    public void clearDevice() {
        this.device = null;
    }

    /**
     * Sends free text to every client through onMessage.
     */
    void notifyText(String text) {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onMessage(text);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    void notifyEnabled(boolean enabled) {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).setEnabled(enabled);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns without broadcasting if any thread, including this one, holds the lock, so the
     * status is dropped rather than queued; another thread can still take the lock between the
     * check and lock(), and this call then waits.
     */
    void notifyStatus(boolean enabled, String addr) {
        if (lock.isLocked()) {
            return;
        }
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).setEnabledWithReason(enabled, addr);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Broadcasts onOpened to every client.
     */
    void notifyFinished() {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onOpened();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends the text to every client through onCommand.
     */
    public void notifyCommand(String msg) {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onCommand(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Broadcasts onStart to every client.
     */
    void notifyClosed() {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onStart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Broadcasts onStop to every client.
     */
    void notifyOpened() {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onStop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Broadcasts onPause to every client.
     */
    public void notifyUnlocked() {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onPause();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Broadcasts onLockClosed to every client.
     */
    public void notifyLocked() {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onLockClosed();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    /**
     * The scan, ready, failure, upload and complete notifiers below each forward one callback of
     * the same name, with the same locking and skip-on-RemoteException rule.
     */
    public void notifyScanStart() {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onScanStart();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    public void notifyScanFail() {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onScanFail();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    public void notifyReady() {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onReady();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    public void notifyFailure() {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onFailure();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    public void notifyUploadError() {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onUploadError();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }

    public void notifyComplete() {
        lock.lock();
        try {
            int N = callbackList.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    callbackList.getBroadcastItem(i).onComplete();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbackList.finishBroadcast();
        } finally {
            lock.unlock();
        }
    }
}
