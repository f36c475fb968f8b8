package com.galtavia.smartlocker.ble.protocol;

import android.bluetooth.BluetoothAdapter;

public class BluetoothAdapterCheck {
    /**
     * Throws IllegalStateException when there is no adapter or it is not on.
     */
    public static void checkAdapter(BluetoothAdapter adapter) {
        if (adapter == null || adapter.getState() != BluetoothAdapter.STATE_ON) {
            throw new IllegalStateException("BT Adapter is not turned ON");
        }
    }
}
