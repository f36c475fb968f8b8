/*
 * Stand-in: the bike's Bluetooth lock, a device that cannot be had here. It speaks the lock
 * protocol of com.galtavia.smartlocker.ble.protocol (frames 67 74 LEN CMD payload CHK) over the
 * GATT service BleService looks for: it answers 0x81 with its status (0x41), 0x82 with the unlock
 * result (0x42) checked against the keys and server time the backend gave (same lock secret, same
 * function: State.unlockKeys), 0x86 with its stored ride records (0x46, 75 bytes, or the empty
 * marker), and reports closed (0x50) when the ride ends. Robolectric's Bluetooth simulation carries
 * the bytes: the app's writes reach the lock through the callback attach() returns (the simulated
 * GATT calls it with each written chunk), and the lock's notifications go to the app's callback.
 * Only Android API is used here (this folder is built with the app); a test joins the lock to
 * the simulated adapter and device (name, scan result, new GATT connection).
 */
package com.peltevo.dc.stub.lock;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.galtavia.smartlocker.ble.BleService;
import com.peltevo.dc.stub.backend.State;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BikeLock {
    public final String lockNo;
    private final String secret;
    public final BluetoothGattService service;
    private final BluetoothGattCharacteristic writeChar;
    private final BluetoothGattCharacteristic notifyChar;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private byte[] rx = new byte[0];

    /** True while a ride holds the lock open. */
    public boolean open;
    /** Odometer in units of 10 m. */
    private int odometer = 10000;
    private int index;
    private byte[] account = new byte[6];
    private int serverTime;
    private final List<byte[]> records = new ArrayList<>();
    /** Every whole frame the lock received, in order (hex). */
    public final List<String> received = new ArrayList<>();

    /** lockNo as the backend holds it (advertised as "bike:" + lockNo), secret = the bike's key. */
    public BikeLock(String lockNo, String secret) {
        this.lockNo = lockNo;
        this.secret = secret;
        service = new BluetoothGattService(BleService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        writeChar = new BluetoothGattCharacteristic(BleService.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyChar = new BluetoothGattCharacteristic(BleService.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(writeChar);
        service.addCharacteristic(notifyChar);
    }

    public String name() {
        return "bike:" + lockNo;
    }

    public BluetoothGattCharacteristic notifyCharacteristic() {
        return notifyChar;
    }

    /** Advertising data: flags and the complete local name. */
    public byte[] advertisement() {
        byte[] n = name().getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    /**
     * Takes the lock's end of a new GATT connection that the app opened with appCallback; the
     * connection must use the returned callback. The lock accepts the connection at once.
     */
    public BluetoothGattCallback attach(final BluetoothGatt gatt, BluetoothGattCallback appCallback) {
        this.gatt = gatt;
        this.app = appCallback;
        rx = new byte[0];
        handler.post(new Runnable() {
            @Override
            public void run() {
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            }
        });
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] chunk = c.getValue().clone();
                app.onCharacteristicWrite(g, c, status);
                if (c.getUuid().equals(BleService.WRITE_UUID)) receive(chunk);
            }
        };
    }

    /** The rider pushes the lock shut after riding the given meters: it reports closed and keeps the return record. */
    public void close(int meters) {
        if (!open) return;
        open = false;
        odometer += meters / 10;
        records.add(record(1));
        notifyApp(new byte[]{103, 116, 0, 0x50, 0x50});
    }

    private void receive(byte[] chunk) {
        byte[] all = new byte[rx.length + chunk.length];
        System.arraycopy(rx, 0, all, 0, rx.length);
        System.arraycopy(chunk, 0, all, rx.length, chunk.length);
        rx = all;
        while (rx.length >= 5) {
            if (rx[0] != 103 || rx[1] != 116) {
                rx = new byte[0];
                return;
            }
            int total = (rx[2] & 0xFF) + 5;
            if (rx.length < total) return;
            byte[] frame = new byte[total];
            System.arraycopy(rx, 0, frame, 0, total);
            byte[] rest = new byte[rx.length - total];
            System.arraycopy(rx, total, rest, 0, rest.length);
            rx = rest;
            handle(frame);
        }
    }

    private void handle(byte[] f) {
        received.add(hex(f, 0, f.length));
        int len = f.length - 5;
        byte sum = f[3];
        for (int i = 4; i < 4 + len; i++) sum ^= f[i];
        if (sum != f[f.length - 1]) return;
        switch (f[3] & 0xFF) {
            case 0x81: {
                // Status: model 0102, time word = the lock's clock, odometer in 10 m.
                int now = (int) (System.currentTimeMillis() / 1000);
                notifyApp(frame(0x41, new byte[]{0, 1, 2, 0, (byte) (now >> 24), (byte) (now >> 16), (byte) (now >> 8),
                        (byte) now, (byte) odometer, (byte) (odometer >> 8), 0}));
                break;
            }
            case 0x82: {
                byte[] acc = new byte[6];
                System.arraycopy(f, 5, acc, 0, 6);
                int time = (f[12] & 0xFF) | (f[13] & 0xFF) << 8 | (f[14] & 0xFF) << 16 | (f[15] & 0xFF) << 24;
                String keys = hex(f, 16, 12);
                byte result;
                if (open) {
                    result = -1;
                } else if (len != 24 || !keys.equals(State.unlockKeys(secret, hex(acc, 0, 6), time, f[4] & 0xFF))) {
                    result = -3;
                } else {
                    result = 0;
                    open = true;
                    account = acc;
                    serverTime = time;
                    records.add(record(0));
                }
                notifyApp(frame(0x42, new byte[]{result}));
                break;
            }
            case 0x86: {
                if (records.isEmpty()) {
                    notifyApp(new byte[]{103, 116, 0, 0x46, 0x46});
                }
                for (byte[] r : records) notifyApp(r);
                records.clear();
                break;
            }
            default:
                break;
        }
    }

    /** The 75-byte ride record: type 0 = rent, 1 = return. */
    private byte[] record(int type) {
        byte[] r = new byte[75];
        r[0] = 103;
        r[1] = 116;
        r[2] = 0x46;
        r[3] = 0x46;
        System.arraycopy(account, 0, r, 4, 6);
        r[10] = (byte) (serverTime >> 24);
        r[11] = (byte) (serverTime >> 16);
        r[12] = (byte) (serverTime >> 8);
        r[13] = (byte) serverTime;
        byte[] no = String.format(Locale.US, "%-9.9s", lockNo).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(no, 0, r, 14, 9);
        int now = (int) (System.currentTimeMillis() / 1000);
        r[23] = (byte) now;
        r[24] = (byte) (now >> 8);
        r[25] = (byte) (now >> 16);
        r[26] = (byte) (now >> 24);
        r[27] = (byte) type;
        r[28] = (byte) odometer;
        r[29] = (byte) (odometer >> 8);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.US_ASCII), "HmacSHA256"));
            byte[] h = mac.doFinal(hex(r, 4, 48).getBytes(StandardCharsets.US_ASCII));
            System.arraycopy(h, 0, r, 52, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        r[68] = (byte) ++index;
        int cap = 3200;
        r[69] = (byte) (cap >> 16);
        r[70] = (byte) (cap >> 8);
        r[71] = (byte) cap;
        int vol = 362;
        r[72] = (byte) vol;
        r[73] = (byte) (vol >> 8);
        byte sum = 0;
        for (int i = 3; i < 74; i++) sum ^= r[i];
        r[74] = sum;
        return r;
    }

    private static byte[] frame(int cmd, byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 103;
        f[1] = 116;
        f[2] = (byte) payload.length;
        f[3] = (byte) cmd;
        byte sum = (byte) cmd;
        for (int i = 0; i < payload.length; i++) {
            f[4 + i] = payload[i];
            sum ^= payload[i];
        }
        f[f.length - 1] = sum;
        return f;
    }

    /** Notifies the bytes in chunks of 20, each as its own notification, in order. */
    private void notifyApp(final byte[] bytes) {
        for (int i = 0; i < bytes.length; i += 20) {
            final byte[] chunk = new byte[Math.min(20, bytes.length - i)];
            System.arraycopy(bytes, i, chunk, 0, chunk.length);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (app == null) return;
                    notifyChar.setValue(chunk);
                    app.onCharacteristicChanged(gatt, notifyChar, chunk);
                }
            });
        }
    }

    private static String hex(byte[] b, int from, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < from + n; i++) s.append(String.format("%02X", b[i]));
        return s.toString();
    }
}
