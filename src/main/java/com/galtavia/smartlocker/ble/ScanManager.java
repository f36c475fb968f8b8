/*
 * Runs a Bluetooth LE scan through the shared BleScanner and turns advertisements into device
 * reports for a listener. startLeScan stops any running scan and cancels pending timers, then
 * schedules ScanStartTask. That task picks the scan settings from scanMode and starts the scanner
 * with DeviceScanCallback. The callback drops results that arrive while not scanning or that have
 * no name. Names containing the first marker only update SessionState.token from the advertised
 * serial. Names containing "bike:" with a strong enough signal are passed to the listener. The
 * scanning flag and the identity of scanStartTask are the state shared between callers, the timer
 * thread and the callback.
 */
package com.galtavia.smartlocker.ble;

import android.bluetooth.BluetoothDevice;
import android.util.SparseArray;

import com.peltevo.dc.base.log.AppLog;
import com.peltevo.dc.base.log.BikeUtils;
import com.galtavia.smartlocker.ble.protocol.ByteUtils;
import com.galtavia.smartlocker.ble.protocol.SessionState;
import com.galtavia.smartlocker.ble.search.model.ScanCallback;
import com.galtavia.smartlocker.ble.search.model.ScanFilter;
import com.galtavia.smartlocker.ble.search.model.ScanResult;
import com.galtavia.smartlocker.ble.search.model.ScanSettings;
import com.galtavia.smartlocker.ble.search.scanner.BleScanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class ScanManager {
    private final String TAG = ScanManager.class.getSimpleName();

    /**
     * Set true as soon as a start is requested, before the delayed task runs. stopScanIfRunning
     * clears it with compareAndSet, so scanner.stopScan is called at most once per start.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);
    private ScanListener listener;
    private Timer restartTimer;
    private Timer startTimer;
    /**
     * Any value other than 2, including this default of 1, selects the low-power settings in
     * ScanStartTask.
     */
    private int scanMode = 1;

    private BleScanner scanner;
    private DeviceScanCallback scanCallback;
    private ScanStartTask scanStartTask;

    ScanManager() {
        this.scanner = BleScanner.getInstance();
    }

    void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    void setListener(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the flag without the lock, so it is already true while the start task is still
     * pending.
     */
    boolean isScanning() {
        AppLog.logError(TAG, "isScaning = " + scanning.get());
        return scanning.get();
    }

    synchronized void stopLeScan() {

        AppLog.logError(TAG,"stopLeScan = "+scanning.get());
        cancelRestartTimers();
        cancelStartTimers();
        stopScanIfRunning();
    }

    /**
     * Stops first and replaces any pending start. Two calls within 400 ms start one scan: the
     * first task is cancelled and only the second reaches the scanner.
     */
    synchronized void startLeScan() {
        AppLog.logError(TAG,"startLeScan = "+scanning.get());
        cancelRestartTimers();
        cancelStartTimers();
        stopScanIfRunning();
        scanning.set(true);
        startTimer = new Timer();
        scanStartTask = new ScanStartTask();
        // The scan begins 400 ms later on the timer's own thread, not on the caller's.
        startTimer.schedule(scanStartTask, 400);
    }

    private void stopScanIfRunning() {
        if (scanning.compareAndSet(true, false)) {
            scanner.stopScan(scanCallback);
        }
    }


    /**
     * Both the task and its Timer are cancelled. Cancelling a Timer ends its thread, so each start
     * builds a new Timer.
     */
    private void cancelStartTimers() {
        if (scanStartTask != null) {
            scanStartTask.cancel();
            scanStartTask = null;
        }
        if (startTimer != null) {
            startTimer.cancel();
            startTimer = null;
        }
    }

    private void cancelRestartTimers() {
        if (restartTask != null) {
            restartTask.cancel();
            restartTask = null;
        }
        if (restartTimer != null) {
            restartTimer.cancel();
            restartTimer = null;
        }
    }

    /**
     * Stops a running scan, clears the timers and drops the listener and callback. The next start
     * builds a new DeviceScanCallback.
     */
    synchronized void release() {
        cancelStartTimers();
        cancelRestartTimers();
        stopScanIfRunning();
        this.listener = null;
        this.scanCallback = null;
    }

    /**
     * An empty list applies no filter, so every advertisement reaches DeviceScanCallback and is
     * sorted by name there.
     */
    private List<ScanFilter> buildScanFilters() {
        return new ArrayList<>();
    }

    private ScanSettings createLowLatencySettings() {
        return new ScanSettings.Builder().setScanMode(2).build();
    }

    private ScanSettings createLowPowerSettings() {
        return new ScanSettings.Builder().setScanMode(0).build();
    }

    interface ScanListener {

        void onDeviceFound(BluetoothDevice device, String name, int rssi, long timestamp);
    }

    private ScanRestartTask restartTask;

    private class ScanRestartTask extends TimerTask {
        ScanManager owner;

        @Override
        public void run() {
            AppLog.logMessage(owner.TAG, "scan restart : " + owner.scanning.get());
            if (owner.scanning.get()) {
                owner.startLeScan();
            }
        }
    }

    private class ScanStartTask extends TimerTask {
        @Override
        public void run() {
            AppLog.logMessage(TAG, "&&&&&&&&&&& btAdapter.startLeScan");
            // Runs under the same lock as stop, start and release. One of them that ran first
            // cancelled this task and cleared scanStartTask, so the scan does not start.
            synchronized (ScanManager.this) {
                // The timer may already have taken this task before it was cancelled. Comparing
                // with the current field makes such a stale task return instead of starting a
                // scan.
                if (scanStartTask != this) return;
                scanning.set(true);
                if (scanCallback == null) {
                    scanCallback = new DeviceScanCallback();
                }

                // mode 2 scans with low latency, any other mode with low power
                ScanSettings settings;
                switch (scanMode) {
                    case 2:
                        settings = createLowLatencySettings();
                        break;
                    default:
                        settings = createLowPowerSettings();
                }

                scanner.startScan(buildScanFilters(), settings, scanCallback);
            }
        }
    }

    private class DeviceScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results delivered after a stop are dropped.
            if (!scanning.get()) return;
            BluetoothDevice device = result.getDevice();
            String name = result.getDevice().getName();
            int rssi = result.getRssi();//获取rssi值
            // Devices with no advertised name are skipped before either name pattern is checked.
            if(BikeUtils.isNullOrEmpty(name))return;
            AppLog.logError(TAG, "name = " + name + " address = " + device.getAddress() + " rssi: " + rssi);


            // Names with this marker never reach the listener; they only refresh
            // SessionState.token.
            if (name.contains("ALABIKE")) {

                String serialNo = name;
                if (result.getScanRecord() != null) {
                    SparseArray<byte[]> manufacturerData = result.getScanRecord().getManufacturerSpecificData();
                    if (manufacturerData != null && manufacturerData.size() > 0) {
                        byte[] data = manufacturerData.valueAt(0);
                        // The serial is a slice of the first manufacturer-specific entry starting
                        // at index 2. Without a scan record or manufacturer data, the device name
                        // itself is used.
                        byte[] serialBytes = ByteUtils.subBytes(data, 2, 20);
                        if (serialBytes != null) {
                            serialNo = new String(serialBytes);
                        }
                    }
                }
                // Each matching advertisement overwrites the token with the code
                // BikeUtils.extractCode16 takes from the serial.
                SessionState.token = BikeUtils.extractCode16(serialNo);

            } else if (name.contains("bike:")) {

                // Weaker signals are ignored: an rssi of -80 returns here, while -75 and -60 pass.
                if (rssi < -75) return;
                String serialNo = name;
                // A non-empty name from the scan record takes precedence over the name on the
                // device object.
                if (result.getScanRecord() != null && !BikeUtils.isNullOrEmpty(result.getScanRecord().getDeviceName())) {
                    serialNo = result.getScanRecord().getDeviceName();
                }

                // Removes the prefix wherever it occurs, so "bike:12345" is reported as "12345".
                serialNo = serialNo.replace("bike:", "");

                if (listener != null) {
                    listener.onDeviceFound(device, serialNo, rssi, result.getTimestampNanos());
                }
            }
        }
    }
}
