/*
 * Base for BLE scanning. getInstance picks one scanner by Android version, and subclasses feed raw
 * results into a ScanSession kept for each callback. Each session checks results against its
 * ScanFilter list, then, depending on its ScanSettings, reports them at once, tracks them by
 * device address to report first sightings and losses, or buffers them for periodic batch
 * delivery. Callbacks are posted to the main thread through mainHandler; flushPending calls back
 * directly and is driven from mainHandler by periodicFlush.
 */
package com.galtavia.smartlocker.ble.search.scanner;

import android.Manifest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.RequiresPermission;

import com.galtavia.smartlocker.ble.search.model.ScanCallback;
import com.galtavia.smartlocker.ble.search.model.ScanFilter;
import com.galtavia.smartlocker.ble.search.model.ScanResult;
import com.galtavia.smartlocker.ble.search.model.ScanSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BleScanner {
    private static BleScanner instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    BleScanner() {
    }

    public static BleScanner getInstance() {
        if (instance != null) {
            return instance;
        } else {
            // Marshmallow and later get one scanner, Lollipop another, and older releases the
            // LeScanCallback-based legacy scanner. The choice is cached in instance and reused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                instance = new MarshmallowBleScanner();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                instance = new LollipopBleScanner();
            } else {
                instance = new LegacyBleScanner();
            }

            return instance;
        }
    }

    private void notifyCallback(final ScanCallback callback, final int error) {
        // Posted so that onScanFailed runs on the main thread, whatever thread reports the error.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onScanFailed(error);
            }
        });
    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
    public void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        // Filters may be null or empty, which means no software filtering. Settings and callback
        // are required because sessions read them and call back through them.
        if (settings == null || callback == null) {
            throw new IllegalArgumentException("settings or callback is null");
        }

        doStartScan(filters, settings, callback);
    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH})
    abstract void doStartScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback);

    @RequiresPermission(Manifest.permission.BLUETOOTH_ADMIN)
    public abstract void stopScan(ScanCallback callback);

    class ScanSession {
        private final List<ScanFilter> filters;
        private final ScanSettings settings;
        private final ScanCallback callback;
        private final Map<String, ScanResult> resultsByAddress;
        private final List<ScanResult> pendingResults;
        private final List<String> pendingAddresses;
        /**
         * Delivers buffered results, then re-posts itself every report delay until stop removes
         * it.
         */
        private final Runnable periodicFlush = new Runnable() {
            @Override
            public void run() {
                flushPending();
                mainHandler.postDelayed(this, settings.getReportDelayMillis());
            }
        };
        /**
         * Null until the first result arrives while the lost-device bit (4) of the callback type
         * is set. stop cancels it and clears it.
         */
        private ExpiryChecker expiryChecker;

        ScanSession(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
            this.filters = filters;
            this.settings = settings;
            this.callback = callback;
            // Results are tracked by address only when the callback type is not 1 and
            // useHardwareCallbackTypes is false. The batch buffer exists only when a report delay
            // is set, and its first flush is scheduled here, so creating a session starts the
            // timer.
            if (settings.getCallbackType() != 1 && !settings.useHardwareCallbackTypes()) {
                resultsByAddress = new HashMap<>();
            } else {
                resultsByAddress = null;
            }

            if (settings.getReportDelayMillis() > 0L) {
                pendingResults = new ArrayList<>();
                pendingAddresses = new ArrayList<>();
                mainHandler.postDelayed(periodicFlush, settings.getReportDelayMillis());
            } else {
                pendingResults = null;
                pendingAddresses = null;
            }
        }

        /**
         * Cancels the periodic flush and the expiry check and forgets tracked devices. Buffered
         * results that are still pending are not delivered.
         */
        void stop() {
            if (pendingResults != null) {
                mainHandler.removeCallbacks(periodicFlush);
            }
            if (resultsByAddress != null) {
                resultsByAddress.clear();
            }
            if (expiryChecker != null) {
                mainHandler.removeCallbacks(expiryChecker);
                expiryChecker = null;
            }
        }

        void deliverStatus(int status) {
            notifyCallback(callback, status);
        }

        void onScanResult(final ScanResult result) {
            if (filters != null && !filters.isEmpty()) {
                if (!matchesFilters(result)) {
                    return;
                }
            }

            String address = result.getDevice().getAddress();
            // With address tracking, a result goes into the map and replaces any older one, which
            // keeps its timestamp fresh; the batch buffer is not used even if a report delay is
            // set. put returns null only for an address not seen before, so a first-match notice
            // (bit 2) fires once per device until that device is reported lost.
            if (resultsByAddress != null) {
                if (resultsByAddress.put(address, result) == null
                    && (settings.getCallbackType() & 2) > 0) {
                    notifyMatch(true, result);
                }

                // Start checking for lost devices once.
                if ((settings.getCallbackType() & 4) > 0
                    && expiryChecker == null) {
                    expiryChecker = new ExpiryChecker();
                    mainHandler.postDelayed(expiryChecker, settings.getMatchLostTaskInterval());
                }
            } else if (settings.getReportDelayMillis() > 0L) {
                // Keeps only the first result seen for each address between flushes. Later results
                // for the same device are dropped until flushPending clears the lists.
                synchronized (pendingResults) {
                    if (!pendingAddresses.contains(address)) {
                        pendingResults.add(result);
                        pendingAddresses.add(address);
                    }
                }
            } else {
                notifyFound(result);
            }
        }

        void handleBatch(List<ScanResult> results, boolean force) {
            if (filters != null && !filters.isEmpty() &&
                (!force || !settings.useHardwareFiltering())) {
                List<ScanResult> filteredResults = new ArrayList<>();

                for (ScanResult result : results) {
                    if (matchesFilters(result)) {
                        filteredResults.add(result);
                    }
                }

                results = filteredResults;
            }

            notifyBatch(results);
        }

        ScanSettings getSettings() {
            return settings;
        }

        List<ScanFilter> getFilters() {
            return filters;
        }

        ScanCallback getCallback() {
            return callback;
        }

        void flushPending() {
            if (pendingResults != null) {
                synchronized (pendingResults) {
                    // Runs on the caller's thread while holding the buffer's monitor, so
                    // onScanResult cannot add to the buffer during delivery.
                    callback.onBatchScanResults(pendingResults);
                    pendingResults.clear();
                    pendingAddresses.clear();
                }
            }
        }

        private void notifyBatch(final List<ScanResult> results) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBatchScanResults(results);
                }
            });
        }

        private void notifyMatch(final boolean found, final ScanResult result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanResult(
                            found ? 2 : 4,
                            result
                    );
                }
            });
        }

        private boolean matchesFilters(ScanResult result) {
            for (ScanFilter filter : filters) {
                if (filter.matches(result)) {
                    return true;
                }
            }

            return false;
        }

        private void notifyFound(final ScanResult result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanResult(1, result);
                }
            });
        }

        private class ExpiryChecker implements Runnable {
            private final List<ScanResult> expiredResults = new ArrayList<>();

            @Override
            public void run() {
                // Compares directly with elapsedRealtimeNanos, so getMatchLostDeviceTimeout is
                // read in nanoseconds. For example, with now at 50e9 and a timeout of 10e9, every
                // result stamped before 40e9 expires.
                long now = SystemClock.elapsedRealtimeNanos();
                for (ScanResult result : resultsByAddress.values()) {
                    if (result.getTimestampNanos() < now - settings.getMatchLostDeviceTimeout()) {
                        expiredResults.add(result);
                    }
                }

                // Expired entries are collected first and removed afterwards, because removing
                // from resultsByAddress while iterating its values would throw
                // ConcurrentModificationException.
                if (!expiredResults.isEmpty()) {
                    for (ScanResult result : expiredResults) {
                        resultsByAddress.remove(result.getDevice().getAddress());
                        notifyMatch(false, result);
                    }

                    expiredResults.clear();
                }

                // Reschedule the check
                mainHandler.postDelayed(expiryChecker, settings.getMatchLostTaskInterval());
            }
        }
    }
}
