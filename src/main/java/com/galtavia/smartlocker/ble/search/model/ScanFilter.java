/*
 * Decides whether a scan result comes from a wanted device, by name, by address or by both.
 */
package com.galtavia.smartlocker.ble.search.model;

/**
 * Matches results by device name and/or address; a null criterion matches anything.
 */
public class ScanFilter {
    private final String deviceName;
    private final String deviceAddress;

    public ScanFilter(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    public boolean matches(ScanResult result) {
        if (result == null) return false;
        // The address is checked before the name.
        if (deviceAddress != null && !deviceAddress.equals(result.getDevice().getAddress())) return false;
        if (deviceName != null) {
            ScanRecordParser record = result.getScanRecord();
            // The advertised local name wins; the device's own name is the fallback when the
            // record or its name is missing.
            String name = record != null && record.getDeviceName() != null ? record.getDeviceName() : result.getDevice().getName();
            return deviceName.equals(name);
        }
        return true;
    }
}
