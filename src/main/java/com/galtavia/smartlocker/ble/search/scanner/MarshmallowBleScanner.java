package com.galtavia.smartlocker.ble.search.scanner;

/**
 * Same scan as LollipopBleScanner.
 */
class MarshmallowBleScanner extends LollipopBleScanner {
}
