package com.galtavia.smartlocker.ble.search.scanner;

/**
 * Scans through BluetoothAdapter.startLeScan, which every level from 18 on still offers; the
 * settings and filters are applied in BleScanner.ScanSession.
 */
class LollipopBleScanner extends LegacyBleScanner {
}
