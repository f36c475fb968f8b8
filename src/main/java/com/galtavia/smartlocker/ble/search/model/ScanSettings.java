/*
 * Immutable scan options built through Builder, which fills in every value and lets only the scan
 * mode be changed.
 */
package com.galtavia.smartlocker.ble.search.model;

/**
 * Scan options. The defaults report every result at once (callback type 1, no report delay) with
 * no power-save cycle.
 */
public class ScanSettings {
    private final int scanMode;
    private final int callbackType;
    private final long reportDelayMillis;
    private final long powerSaveScan;
    private final long powerSaveRest;
    /**
     * Default is 10 s, held as 10000 times 1000000 ns.
     */
    private final long matchLostDeviceTimeout;
    private final long matchLostTaskInterval;

    private ScanSettings(Builder b) {
        scanMode = b.scanMode;
        callbackType = b.callbackType;
        reportDelayMillis = b.reportDelayMillis;
        powerSaveScan = b.powerSaveScan;
        powerSaveRest = b.powerSaveRest;
        matchLostDeviceTimeout = b.matchLostDeviceTimeout;
        matchLostTaskInterval = b.matchLostTaskInterval;
    }

    public int getScanMode() {
        return scanMode;
    }

    /** 1 = every result, 2 = first match, 4 = match lost. */
    public int getCallbackType() {
        return callbackType;
    }

    public long getReportDelayMillis() {
        return reportDelayMillis;
    }

    /**
     * This and useHardwareFiltering report false for every instance.
     */
    public boolean useHardwareCallbackTypes() {
        return false;
    }

    public boolean useHardwareFiltering() {
        return false;
    }

    public long getMatchLostTaskInterval() {
        return matchLostTaskInterval;
    }

    /** In nanoseconds. */
    public long getMatchLostDeviceTimeout() {
        return matchLostDeviceTimeout;
    }

    /**
     * Needs both durations above 0; the Builder sets both to 0 and has no setter for them, so with
     * its values this is false.
     */
    public boolean hasPowerSave() {
        return powerSaveScan > 0 && powerSaveRest > 0;
    }

    public long getPowerSaveRest() {
        return powerSaveRest;
    }

    public long getPowerSaveScan() {
        return powerSaveScan;
    }

    /**
     * Every setting except the scan mode keeps the default written below.
     */
    public static class Builder {
        /**
         * Low power by default.
         */
        private int scanMode = 0;
        private int callbackType = 1;
        private long reportDelayMillis = 0;
        private long powerSaveScan = 0;
        private long powerSaveRest = 0;
        /**
         * 10,000 ms in nanoseconds: 10,000,000,000.
         */
        private long matchLostDeviceTimeout = 10000L * 1000000L;
        private long matchLostTaskInterval = 10000L;

        /** 0 = low power, 1 = balanced, 2 = low latency. */
        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public ScanSettings build() {
            return new ScanSettings(this);
        }
    }
}
