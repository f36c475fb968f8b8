package com.galtavia.smartlocker.ble.search.model;

import android.util.SparseArray;

/**
 * An advertisement's AD structures: the local name (types 0x08/0x09) and the manufacturer data
 * (type 0xFF), keyed by the 16-bit little-endian company id, the value without those two bytes.
 */
public class ScanRecordParser {
    private final String deviceName;
    private final SparseArray<byte[]> manufacturerSpecificData;
    private final byte[] bytes;

    private ScanRecordParser(String deviceName, SparseArray<byte[]> manufacturerSpecificData, byte[] bytes) {
        this.deviceName = deviceName;
        this.manufacturerSpecificData = manufacturerSpecificData;
        this.bytes = bytes;
    }

    /** Null for null or empty bytes; a malformed tail is ignored. */
    public static ScanRecordParser parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null || scanRecord.length == 0) return null;
        String name = null;
        SparseArray<byte[]> data = new SparseArray<>();
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xFF;
            if (len == 0 || i + 1 + len > scanRecord.length) break;
            int type = scanRecord[i + 1] & 0xFF;
            int start = i + 2, n = len - 1;
            if (type == 0x08 || type == 0x09) {
                name = new String(scanRecord, start, n);
            } else if (type == 0xFF && n >= 2) {
                int company = (scanRecord[start] & 0xFF) | ((scanRecord[start + 1] & 0xFF) << 8);
                byte[] value = new byte[n - 2];
                System.arraycopy(scanRecord, start + 2, value, 0, n - 2);
                data.put(company, value);
            }
            i += len + 1;
        }
        return new ScanRecordParser(name, data, scanRecord);
    }

    public String getDeviceName() {
        return deviceName;
    }

    public SparseArray<byte[]> getManufacturerSpecificData() {
        return manufacturerSpecificData;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
