/*
 * Static helpers that convert between ints, bytes and hex text and splice byte arrays.
 * CommandBuilder uses them to assemble outgoing frames, and ResponseParser uses them to check and
 * cut up incoming ones. Hex output is two digits per byte, and hex input is read two characters
 * per byte. Several methods catch their own exceptions and return null or a fixed zero-filled
 * array instead of throwing, so callers that chain them must expect those values.
 */
package com.galtavia.smartlocker.ble.protocol;

import com.peltevo.dc.base.log.AppLog;
import com.peltevo.dc.base.log.BikeUtils;

public class ByteUtils {
    private static final String TAG = "ByteUtils";

    /**
     * Goes through hex text, so values 0 to 255 become that byte: 200 gives "c8" and then 0xC8.
     * Longer hex strings keep only their first two digits, so 300 ("12c") gives 0x12.
     */
    public static byte intToByte(int val) {
        return hexToBytes(padLeft(Integer.toHexString(val), 2))[0];
    }

    public static String byteToHex(byte b) {
        // Masking with 0xff reads the byte as unsigned, so -1 gives "ff" rather than a
        // sign-extended string. A one-digit result gets a leading zero, so 0x0A gives "0a".
        String hexString = Integer.toHexString(b & 0x000000ff);
        if (hexString.length() == 1) {
            return "0" + hexString;
        }
        return hexString;
    }

    public static String bytesToHex(byte[] bArr) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < bArr.length; i++) {
            sb.append(byteToHex(bArr[i]));
        }
        // The result is upper case with no separators, so {0x0A, -1} gives "0AFF". An empty array
        // gives an empty string.
        return sb.toString().toUpperCase().trim();
    }

    public static byte[] pack(byte value1, byte value2) {
        byte[] result = new byte[2];
        result[0] = value1;
        result[1] = value2;
        return result;
    }

    public static byte[] prependByte(byte value, byte[] original) {
        byte[] result = new byte[original.length + 1];
        try {
            result[0] = value;
            System.arraycopy(original, 0, result, 1, original.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    public static byte[] formatDouble(double val, int digit) {
        // Uses the decimal text of the double, left-padded with '0' or cut to its first digit
        // characters, so the field is exactly digit bytes long. For example, 22.5 with 10 gives
        // "00000022.5", and 113.123456789 with 9 gives "113.12345".
        String s = String.valueOf(val);
        if (s.length() < digit) {
            int padding = digit - s.length();
            for (int i = 0; i < padding; i++) {
                s = "0" + s;
            }
        } else {
            if (s.length() > digit) {
                s = s.substring(0, digit);
            }
        }

        return s.getBytes();
    }

    public static byte[] intToBytes(int val, int len) {
        // Lays val out big-endian and keeps its last len bytes, so 0x01020304 with len 2 gives
        // {0x03, 0x04}. len must be between 0 and 4.
        byte[] result = new byte[len];
        byte[] ret = new byte[4];
        for (int i = 0; i < 4; i++) {
            ret[i] = (byte) (val >> (24 - i * 8));
        }

        for (int i = 0; i < len; i++) {
            result[i] = ret[4 - len + i];
        }

        return result;
    }

    public static byte[] hexToBytes(String hex) {
        try {
            // Every "0x" and every space is removed first, so "0x1F 0x20" reads as {0x1F, 0x20}. A
            // trailing odd digit is ignored, and a parse failure returns a one-byte zero array.
            hex = hex.replaceAll("0x", "");
            hex = hex.replaceAll(" ", "");
            byte[] bytes = new byte[hex.length()/2];
            for(int i = 0; i < bytes.length; i++)
            {
                bytes[i] = (byte)(0xff & Integer.parseInt(hex.substring(i*2,i*2+1) + hex.substring(i*2+1,i*2+2), 16));
            }
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("sean", "^^^^^:" + e.toString());
            return new byte[1];
        }
    }

    public static byte[] padHexToBytes(String hex, int len) {
        // Left-pads with '0' or keeps the first len characters before decoding, so "1234" with 12
        // becomes "000000001234" and then six bytes.
        if (hex.length() < len) {
            int padding = len - hex.length();
            for (int i = 0; i < padding; i++) {
                hex = "0" + hex;
            }
        } else {
            if (hex.length() > len) {
                hex = hex.substring(0, len);
            }
        }
        return hexStringToBytes(hex);
    }

    public static byte[] appendByte(byte[] original, byte value) {
        byte[] result = new byte[original.length + 1];
        try {
            System.arraycopy(original, 0, result, 0, original.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        result[original.length] = value;

        return result;
    }

    public static byte[] subBytes(byte[] original, int start, int len) {
        try {
            // Returns null when the requested range lies outside original or len is negative,
            // because the exception from allocation or arraycopy is caught.
            byte[] result = new byte[len];
            System.arraycopy(original, start, result, 0, len);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] concat(byte[] array1, byte[] array2) {
        byte[] result = new byte[array1.length + array2.length];
        try {
            System.arraycopy(array1, 0, result, 0, array1.length);
            System.arraycopy(array2, 0, result, array1.length, array2.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return result;
    }

    public static byte xorChecksum(byte[] arr) {
        // XOR of every byte, with 0 for an empty array; a null array is caught and also gives 0.
        // For example, {0x81, 0x05} gives 0x84.
        byte b = 0;
        try {
            for (byte ab : arr) {
                b ^= ab;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("sean", "^^^^^:" + e.toString());
        }

        return b;
    }

    public static int byteToInt(byte val) {
        // Sign-extends, so 0xC8 gives -56, not 200.
        return (int) val;
    }

    public static String padLeft(String hex, int len) {
        if (hex.length() < len) {
            int padding = len - hex.length();
            for (int i = 0; i < padding; i++) {
                hex = "0" + hex;
            }
        } else {
            if (hex.length() > len) {
                hex = hex.substring(0, len);
            }
        }
        return hex;
    }

    public static byte[] hexStringToBytes(String hexString) {

        try {
            // An odd-length string gets a leading '0', so "abc" decodes as "0abc" to {0x0A, 0xBC}.
            if (hexString.length() % 2 != 0) {
                hexString = "0" + hexString;
            }

            int len = hexString.length();
            if (len >= 2) {
                len = len / 2;
            }

            byte[] bytes = new byte[len];
            byte high = 0;
            byte low = 0;

            byte[] hexChars = hexString.getBytes();
            for (int i = 0; i < hexString.length() / 2; i++) {

                // Characters are not range-checked. A lowercase letter maps to its offset from 'a'
                // plus 10, and anything that is neither a digit nor a lowercase letter maps to its
                // offset from 'A' plus 10.
                if (hexChars[i * 2] >= '0' && hexChars[i * 2] <= '9') {
                    high = (byte) (hexChars[i * 2] - '0');
                } else if (hexChars[i * 2] >= 'a' && hexChars[i * 2] <= 'z') {
                    high = (byte) (hexChars[i * 2] - 'a' + 10);
                } else {
                    high = (byte) (hexChars[i * 2] - 'A' + 10);
                }

                if (hexChars[(i * 2) + 1] >= '0' && hexChars[(i * 2) + 1] <= '9') {
                    low = (byte) (hexChars[(i * 2) + 1] - '0');
                } else if (hexChars[(i * 2) + 1] >= 'a' && hexChars[(i * 2) + 1] <= 'z') {
                    low = (byte) (hexChars[(i * 2) + 1] - 'a' + 10);
                } else {
                    low = (byte) (hexChars[(i * 2) + 1] - 'A' + 10);
                }

                // For example, "1f" gives high 1 and low 15, so 16 + 15 = 0x1F, while "ff" gives
                // 240 + 15 = 255, stored as -1.
                bytes[i] = (byte) ((high << 4) + low);

            }

            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.logError("sean", "^^^^^:" + e.toString());
            // A failure, such as a null string, yields six zero bytes instead of an exception.
            return new byte[6];
        }
    }

    public static boolean isZeroString(String str) {
        // Input that BikeUtils.isNullOrEmpty accepts counts as not all zeros. Otherwise the result
        // is true only when every character is '0', so "000" is true and "010" is false.
        if (BikeUtils.isNullOrEmpty(str)) {
            return false;
        }

        for (int i = 0; i < str.length(); ++i) {
            if (str.charAt(i) != '0') {
                return false;
            }
        }

        return true;
    }
}
