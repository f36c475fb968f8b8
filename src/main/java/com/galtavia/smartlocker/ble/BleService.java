/*
 * Binder calls other than setLocation and callback registration are posted to one main-looper
 * handler, and so is every GATT callback, so scanning, connecting and writing run in order on that
 * thread. A lock number starts a scan. The first matching device is connected, its notifications
 * are switched on, and then a status query or location update goes out. Each notification is
 * tagged with a channel and passed to BleEventDispatcher, whose ProtocolListener calls come back
 * here to ask the lock for records and to hand them to RecordQueueManager for upload.
 */
package com.galtavia.smartlocker.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;

import com.peltevo.dc.base.database.UserDaoImpl;
import com.peltevo.dc.base.log.AppLog;
import com.peltevo.dc.base.log.InstallationId;
import com.peltevo.dc.base.model.BikeRecordBean;
import com.peltevo.dc.base.model.UserModel;
import com.peltevo.dc.base.net.HttpClientFactory;
import com.galtavia.smartlocker.ble.callback.BleDevice;
import com.galtavia.smartlocker.ble.callback.IRemoteCallback;
import com.galtavia.smartlocker.ble.protocol.ByteUtils;
import com.galtavia.smartlocker.ble.protocol.CommandBuilder;
import com.galtavia.smartlocker.ble.protocol.SessionState;
import com.galtavia.smartlocker.ble.upload.RecordQueueManager;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 蓝牙锁服务. Finds the lock advertised as "bike:" + lockNo, talks to it over one GATT service
 * (frames written to WRITE_UUID in chunks of 20 bytes, replies notified on NOTIFY_UUID), and
 * queues its ride records for upload. Clients see the results through IRemoteCallback:
 * onScanStart = scan started, onScanFail = scan failed, onReady = lock connected, onRecord = the
 * lock's status (0x41), setStatus(66) / onError(66, msg) = unlock done / refused, onOpened = rent
 * record taken by the server, onFailure = bad record, onUploadError = record upload failed,
 * onLockClosed = lock closed, onComplete = return record taken, setEnabled(false) = connection lost
 * before the unlock, onError(cmd, ble_send_error) = a frame could not be written.
 * Sequence: 0x81 → 0x41 → (client rents) → 0x82 → 0x42 → 0x86 → rent record; lock closed
 * (0x50) → 0x86 → return record.
 */
public class BleService extends Service implements BleEventDispatcher.ProtocolListener, ScanManager.ScanListener,
        RecordQueueManager.RecordQueueListener {
    private static final String TAG = "BleService";

    /**
     * Looked up after service discovery; a lock without it is disconnected and clients get
     * setEnabled(false).
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    /**
     * The standard client characteristic configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the lock send notifications.
     */
    private static final UUID CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds a scan may run before scanTimeout stops it and reports onScanFail.
     */
    private static final long SCAN_TIMEOUT = 15000;
    /**
     * Frames are split at this size, the payload of one write at BLE's default MTU; e.g. a 45-byte
     * frame goes out as 20, 20 and 5 bytes.
     */
    private static final int CHUNK = 20;

    private final RemoteCallbackList<IRemoteCallback> callbacks = new RemoteCallbackList<>();
    /**
     * Chunks waiting to be written; only one write is outstanding at a time, and writing is true
     * while one is.
     */
    private final LinkedList<byte[]> chunks = new LinkedList<>();
    private Handler handler;
    private BleEventDispatcher dispatcher;
    private ScanManager scanManager;
    private RecordQueueManager recordQueue;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    /**
     * Serial number the scan must match exactly; stays empty until setLockNo.
     */
    private String lockNo = "";
    /** Reply expected on the next notification: 1 = 0x41, 2 = 0x42; 0x46 streams go to channel 3. */
    private int channel = 1;
    /** Bytes of a 0x46 record still to come. */
    private int streamLeft = 0;
    private boolean writing = false;

    /**
     * Removed once the lock is found and on stop, release and destroy, so it fires only when no
     * match came within SCAN_TIMEOUT.
     */
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            scanManager.stopLeScan();
            dispatcher.notifyScanFail();
        }
    };

    /**
     * registerCallback and unregisterCallback act directly, since RemoteCallbackList handles
     * concurrent callers.
     */
    private final BleDevice.Stub binder = new BleDevice.Stub() {
        @Override
        public void setLockNo(final String no) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    lockNo = no;
                    // Dropping any current connection first is needed, because onDeviceFound
                    // ignores results while gatt is set.
                    closeGatt();
                    startScan();
                }
            });
        }

        @Override
        public void setLocation(double latitude, double longitude) {
            // Written straight from the binder thread; onLockReady reads these to choose between
            // the location update and the status query.
            SessionState.latitude = latitude;
            SessionState.longitude = longitude;
        }

        @Override
        public void openLock(final String accountId, final int serverTime, final String keys, final int encryptionKey) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UserModel user = UserDaoImpl.getInstance(BleService.this).getUser(accountId);
                    // An account with no stored user gets a UserModel built from its id.
                    SessionState.currentUser = user != null ? user : new UserModel(accountId);
                    recordQueue.loadPendingRecords(accountId);
                    // The next notification is then read as the 0x42 unlock reply.
                    channel = 2;
                    // Without a connection, send reports the failure with the frame's byte 3
                    // instead of writing.
                    send(CommandBuilder.buildUnlockCommand(accountId, serverTime, keys, encryptionKey));
                }
            });
        }

        @Override
        public void stop() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Cancelling the timer first keeps a later scanTimeout from reporting a scan
                    // failure after the stop.
                    handler.removeCallbacks(scanTimeout);
                    scanManager.stopLeScan();
                    closeGatt();
                }
            });
        }

        @Override
        public void release() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(scanTimeout);
                    // Unlike stop, this releases the scanner instead of only stopping the scan.
                    scanManager.release();
                    closeGatt();
                }
            });
        }

        @Override
        public void registerCallback(IRemoteCallback cb) {
            callbacks.register(cb);
        }

        @Override
        public void unregisterCallback(IRemoteCallback cb) {
            callbacks.unregister(cb);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
        dispatcher = new BleEventDispatcher(this, callbacks);
        dispatcher.setListener(this);
        scanManager = new ScanManager();
        scanManager.setScanMode(2);
        recordQueue = new RecordQueueManager(this, HttpClientFactory.create(this));
        recordQueue.setListener(this);
        SessionState.deviceName = InstallationId.getInstallationId(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The timer is removed first so it cannot fire against a released scanner.
        handler.removeCallbacks(scanTimeout);
        scanManager.release();
        closeGatt();
        recordQueue.release();
        callbacks.kill();
        // BleReceiver starts the service again.
        sendBroadcast(new Intent("com.peltevo.dc.bleservice.destroy").setPackage(getPackageName()));
        super.onDestroy();
    }

    private void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The scanner checks the adapter on its timer thread, where a failure cannot be caught.
        if (adapter == null || !adapter.isEnabled()) {
            dispatcher.notifyScanFail();
            return;
        }
        scanManager.setListener(this);
        scanManager.startLeScan();
        dispatcher.notifyScanStart();
        // Removing before posting keeps one timeout pending, so each new setLockNo restarts the
        // full 15 s window.
        handler.removeCallbacks(scanTimeout);
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device, String serialNo, int rssi, long timestamp) {
        // Only the first exact serial match while unconnected is taken; gatt is set at once below,
        // so later results for the same lock are ignored.
        if (gatt != null || !serialNo.equals(lockNo)) return;
        handler.removeCallbacks(scanTimeout);
        scanManager.stopLeScan();
        dispatcher.setDevice(device);
        gatt = device.connectGatt(this, false, gattCallback);
    }

    private void closeGatt() {
        BluetoothGatt g = gatt;
        // Clearing the field before disconnecting makes callbacks still queued for g fail their g
        // == gatt check; the write queue and stream count are reset so a new connection starts
        // empty.
        gatt = null;
        writeChar = null;
        chunks.clear();
        writing = false;
        streamLeft = 0;
        dispatcher.clearDevice();
        if (g != null) {
            g.disconnect();
            g.close();
        }
    }

    /** Sends a frame to the lock in chunks of 20 bytes, one write after the other. */
    private void send(byte[] frame) {
        if (writeChar == null) {
            // Byte 3 of the frame is reported as the error code, so frames must be at least 4
            // bytes long.
            dispatcher.notifyErrorCode(frame[3]);
            return;
        }
        for (int i = 0; i < frame.length; i += CHUNK) {
            chunks.add(ByteUtils.subBytes(frame, i, Math.min(CHUNK, frame.length - i)));
        }
        // If a write is in flight, the new chunks wait behind it and go out from
        // onCharacteristicWrite.
        if (!writing) writeNext();
    }

    private void writeNext() {
        byte[] chunk = chunks.poll();
        // An empty queue clears writing, so the next send starts writing again by itself.
        writing = chunk != null;
        if (chunk == null || gatt == null) return;
        writeChar.setValue(chunk);
        // A refused write drops the rest of the queue and reports byte 3 of this chunk (for a
        // frame's first chunk, the same byte send reports), or 0 for a chunk of 3 bytes or fewer.
        if (!gatt.writeCharacteristic(writeChar)) {
            chunks.clear();
            writing = false;
            dispatcher.notifyErrorCode(chunk.length > 3 ? chunk[3] : 0);
        }
    }

    /** Query the lock's status (with the position when one is known). */
    private void onLockReady() {
        dispatcher.notifyReady();
        // The next notification is read as the 0x41 status reply.
        channel = 1;
        // The location update is used only when both coordinates are nonzero; e.g. latitude 0 with
        // any longitude falls back to the plain status query.
        send(SessionState.latitude != 0 && SessionState.longitude != 0
                ? CommandBuilder.buildLocationUpdate(SessionState.latitude, SessionState.longitude)
                : CommandBuilder.buildStatusQuery());
    }

    private void onNotified(byte[] value) {
        int ch = channel;
        // Continuation of a 0x46 record: every part goes to channel 3 until the announced length
        // is used up, after which channel applies again.
        if (streamLeft > 0) {
            ch = 3;
            streamLeft -= value.length;
        } else if (value.length >= 4 && value[0] == 103 && value[1] == 116 && value[3] == 70) {
            ch = 3;
            // Byte 2 is read unsigned and the record is that many bytes plus 5; e.g. 40 with a
            // 20-byte first part leaves 25, then 5, then 0 after two more 20- and 5-byte
            // notifications.
            streamLeft = (value[2] & 0xFF) + 5 - value.length;
        }
        AppLog.logError(TAG, "notify " + ch + ": " + ByteUtils.bytesToHex(value));
        dispatcher.onDataReceived(ch, value);
    }

    /**
     * The system calls these off the main thread; each posts to the handler and ignores a gatt
     * that closeGatt has already replaced.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) return;
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        closeGatt();
                        // Clients hear of the lost connection only while the lock has not been
                        // unlocked.
                        if (!SessionState.unlocked) dispatcher.notifyEnabled(false);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) return;
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    if (service == null) {
                        closeGatt();
                        dispatcher.notifyEnabled(false);
                        return;
                    }
                    writeChar = service.getCharacteristic(WRITE_UUID);
                    BluetoothGattCharacteristic notifyChar = service.getCharacteristic(NOTIFY_UUID);
                    // Notifications are enabled locally and then on the lock through the
                    // descriptor; onLockReady waits for that write unless the descriptor is
                    // absent.
                    g.setCharacteristicNotification(notifyChar, true);
                    BluetoothGattDescriptor config = notifyChar.getDescriptor(CONFIG_UUID);
                    if (config != null) {
                        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        g.writeDescriptor(config);
                    } else {
                        onLockReady();
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The write's status is not checked: any completion counts as ready.
                    if (g == gatt) onLockReady();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each finished write sends the next chunk, keeping to Android's one
                    // outstanding GATT operation at a time.
                    if (g == gatt) writeNext();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic c) {
            // Copied here because the characteristic's value can change with the next notification
            // before the posted runnable runs.
            final byte[] value = c.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt) onNotified(value);
                }
            });
        }
    };

    // ---- ProtocolListener (BleEventDispatcher) ----

    @Override
    public void onUnlockResult(boolean isOpen, int state) {
        // The lock keeps the rent record until it is asked for it.
        if (isOpen) send(CommandBuilder.buildSyncCommand());
    }

    @Override
    public void onRecordResult(boolean isOk, BikeRecordBean bean) {
        if (isOk) {
            // Good records are queued for upload; a bad one only tells clients onFailure.
            recordQueue.enqueueRecord(bean);
        } else {
            dispatcher.notifyFailure();
        }
    }

    @Override
    public void onStart() {
        AppLog.logError(TAG, "no record on the lock");
    }

    @Override
    public void onStop() {
        // Lock closed: fetch the return record.
        dispatcher.notifyLocked();
        send(CommandBuilder.buildSyncCommand());
    }

    // ---- RecordQueueListener (called on the upload thread) ----

    @Override
    public boolean shouldWaitForTrade(String tradeNo) {
        // No upload is ever held back for a trade.
        return false;
    }

    @Override
    public void onRecordRejected() {
        dispatcher.notifyUploadError();
    }

    @Override
    public void onQueueEmpty() {
    }

    @Override
    public void onQueueIdle() {
    }

    @Override
    public void onRentStateChanged(final boolean hasRentBike) {
        if (hasRentBike) {
            dispatcher.notifyFinished();
        } else {
            dispatcher.notifyComplete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    closeGatt();
                }
            });
        }
    }
}
