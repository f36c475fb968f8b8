/*
 * Holds one scan hit: the device, its parsed advertisement, the signal strength and when it was
 * seen, set once and read through getters.
 */
package com.galtavia.smartlocker.ble.search.model;

import android.bluetooth.BluetoothDevice;

public class ScanResult {
    private final BluetoothDevice device;
    private final ScanRecordParser scanRecord;
    private final int rssi;
    private final long timestampNanos;

    /**
     * The record may be null, since ScanRecordParser.parseFromBytes gives null for an empty
     * advertisement.
     */
    public ScanResult(BluetoothDevice device, ScanRecordParser scanRecord, int rssi, long timestampNanos) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Null when the advertisement was empty. */
    public ScanRecordParser getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestampNanos() {
        return timestampNanos;
    }
}
