/*
 * Scanner for releases before Lollipop, built on BluetoothAdapter.startLeScan with itself as the
 * LeScanCallback. All sessions share one adapter scan: the first doStartScan starts it, stopScan
 * ends it once no session remains, and onLeScan hands each raw result to every session. When any
 * session asks for power save, rescheduleScan runs an on/off cycle through stopScanTask and
 * startScanTask, which post each other on handler.
 */
package com.galtavia.smartlocker.ble.search.scanner;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresPermission;

import com.galtavia.smartlocker.ble.protocol.BluetoothAdapterCheck;
import com.galtavia.smartlocker.ble.search.model.ScanCallback;
import com.galtavia.smartlocker.ble.search.model.ScanFilter;
import com.galtavia.smartlocker.ble.search.model.ScanRecordParser;
import com.galtavia.smartlocker.ble.search.model.ScanResult;
import com.galtavia.smartlocker.ble.search.model.ScanSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LegacyBleScanner extends BleScanner implements BluetoothAdapter.LeScanCallback {
    private final BluetoothAdapter adapter;
    private final Map<ScanCallback, ScanSession> sessions;
    /**
     * Both are zero when no session uses power save. The two tasks only act on positive values, so
     * a task that is already queued does nothing after the cycle is turned off.
     */
    private long scanOffTime;
    private long scanOnTime;
    /**
     * Created lazily by rescheduleScan with new Handler(), so it is bound to the looper of the
     * thread that first sets up a power-save cycle.
     */
    private Handler handler;
    private Runnable stopScanTask = new Runnable() {
        @Override
        @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
        public void run() {
            if (adapter != null && scanOffTime > 0L && scanOnTime > 0L) {
                adapter.stopLeScan(LegacyBleScanner.this);
                if (handler != null) {
                    handler.postDelayed(startScanTask, scanOffTime);
                }
            }
        }
    };
    private Runnable startScanTask = new Runnable() {
        @Override
        @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
        public void run() {
            if (adapter != null && scanOffTime > 0L && scanOnTime > 0L) {
                adapter.startLeScan(LegacyBleScanner.this);
                if (handler != null) {
                    handler.postDelayed(stopScanTask, scanOnTime);
                }
            }
        }
    };

    public LegacyBleScanner() {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.sessions = new HashMap<>();
    }

    @Override
    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public void stopScan(ScanCallback callback) {
        boolean stopScan;
        synchronized (sessions) {
            ScanSession scanSession = sessions.get(callback);
            // An unknown callback returns early. The adapter scan stops only after the last
            // session is gone, so the other sessions keep receiving results.
            if (scanSession == null) {
                return;
            } else {
                sessions.remove(callback);
            }
            scanSession.stop();
        }

        rescheduleScan();

        synchronized (sessions) {
            stopScan = sessions.isEmpty();
            if (stopScan) {
                adapter.stopLeScan(this);
            }
        }
    }

    @Override
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
    void doStartScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        BluetoothAdapterCheck.checkAdapter(adapter);
        boolean startScan;

        // One session per callback; starting again with a callback that is still scanning throws.
        if (sessions.containsKey(callback)) {
            throw new IllegalArgumentException("scanner already started with given callback");
        }

        synchronized (sessions) {
            // Read before inserting, so only the first session starts the adapter scan and later
            // sessions join the scan that is already running.
            startScan = sessions.isEmpty();
            ScanSession newSession = new ScanSession(filters, settings, callback);
            sessions.put(callback, newSession);
        }

        rescheduleScan();

        if (startScan) {
            adapter.startLeScan(this);
        }
    }

    private void rescheduleScan() {
        long newScanOffTime = Long.MAX_VALUE;
        long newScanOnTime = Long.MAX_VALUE;
        synchronized (sessions) {
            // On and off times are minimised separately across power-save sessions and may come
            // from different sessions: rest 5000/scan 2000 and rest 3000/scan 4000 give off 3000
            // and on 2000. Sessions without power save are skipped, yet the resulting cycle pauses
            // the shared scan for them too.
            for (ScanSession session : sessions.values()) {
                ScanSettings settings = session.getSettings();
                if (!settings.hasPowerSave()) {
                    continue;
                }

                if (newScanOffTime > settings.getPowerSaveRest()) {
                    newScanOffTime = settings.getPowerSaveRest();
                }
                if (newScanOnTime > settings.getPowerSaveScan()) {
                    newScanOnTime = settings.getPowerSaveScan();
                }
            }
        }

        // No power-save session remains, so the cycle is cancelled and both times go back to zero.
        if (newScanOffTime == Long.MAX_VALUE || newScanOnTime == Long.MAX_VALUE) {
            scanOnTime = 0;
            scanOffTime = 0;
            if (handler != null) {
                handler.removeCallbacks(startScanTask);
                handler.removeCallbacks(stopScanTask);
                // The cycle may have ended in its off phase, so the remaining sessions scan on.
                if (!sessions.isEmpty()) adapter.startLeScan(this);
            }

            return;
        }

        scanOffTime = newScanOffTime;
        scanOnTime = newScanOnTime;
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacks(startScanTask);
            handler.removeCallbacks(stopScanTask);
        }

        // Force stop scan to make new scan on/off params work.
        handler.postDelayed(stopScanTask, scanOnTime);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Stamped with elapsedRealtimeNanos, the clock that ScanSession's expiry check compares
        // against.
        final ScanResult result = new ScanResult(
                device,
                ScanRecordParser.parseFromBytes(scanRecord),
                rssi,
                SystemClock.elapsedRealtimeNanos());
        // Holding the lock keeps sessions from being added or removed while a result is
        // dispatched.
        synchronized (sessions) {
            for (ScanSession session : sessions.values()) {
                session.onScanResult(result);
            }
        }
    }
}
