package com.galtavia.smartlocker.ble.search.model;

import java.util.List;

/**
 * Receives the results of a BleScanner scan on the main thread.
 */
public abstract class ScanCallback {
    public void onScanResult(int callbackType, ScanResult result) {
    }

    public void onBatchScanResults(List<ScanResult> results) {
    }

    public void onScanFailed(int errorCode) {
    }
}
