package com.galtavia.smartlocker.ble.protocol;

public class CommandBuilder {
    // Frame: 0x67 0x74, payload length, then command + payload + XOR checksum,
    // or the command byte twice when there is no payload.
    private static byte[] buildFrame(byte command, byte[] payload) {
        // 103 and 116 are the two header bytes that ResponseParser.isValidFrame checks first.
        byte[] frame = ByteUtils.pack((byte) 103, (byte) 116);
        if (payload == null) {
            frame = ByteUtils.concat(frame, new byte[]{ByteUtils.intToByte(0)});
        } else {
            frame = ByteUtils.concat(frame, new byte[]{ByteUtils.intToByte(payload.length)});
        }

        // An empty payload array also takes the else branch. It gets length byte 0 and the doubled
        // command byte, the same as null.
        if (payload != null && payload.length > 0) {
            byte[] body = ByteUtils.prependByte(command, payload);
            frame = ByteUtils.concat(frame, ByteUtils.appendByte(body, ByteUtils.xorChecksum(body)));
        } else {
            frame = ByteUtils.concat(frame, ByteUtils.pack(command, command));
        }

        return frame;
    }

    public static byte[] buildStatusQuery() {
        return buildFrame((byte) -127, null);
    }

    public static byte[] buildLocationUpdate(double latitude, double longitude) {
        // Latitude becomes 10 ASCII characters and longitude 9, left-padded with '0' or cut. For
        // example, 31.2 gives "00000031.2" and 121.5 gives "0000121.5".
        byte[] latitudeBytes = ByteUtils.formatDouble(latitude, 10);
        byte[] longitudeBytes = ByteUtils.formatDouble(longitude, 9);
        return buildFrame(
                (byte) -127,
                ByteUtils.concat(latitudeBytes, longitudeBytes)
        );
    }

    public static byte[] buildPasswordCommand(String password) {
        return buildFrame((byte) -122, ByteUtils.hexToBytes(password));
    }

    public static byte[] buildUnlockCommand(String accountId, int serverTime, String keys, int encryptionKey) {
        byte encryptionKeyByte = ByteUtils.intToByte(encryptionKey);

        // 12 hex digits give 6 bytes, then a 0x00 is appended. The key byte goes in front, so
        // with the 4 server time bytes the part before the keys is 12 bytes, and the whole payload
        // is 24.
        byte[] accountBytes = ByteUtils.padHexToBytes(accountId, 12);
        byte[] accountField = ByteUtils.appendByte(accountBytes, (byte) 0x00);

        // Server time in little-endian order
        byte[] tmp = new byte[]{0, 0, 0, 0};
        byte[] serverTimeBytes = ByteUtils.intToBytes(serverTime, 4);
        tmp[0] = serverTimeBytes[3];
        tmp[1] = serverTimeBytes[2];
        tmp[2] = serverTimeBytes[1];
        tmp[3] = serverTimeBytes[0];

        byte[] payload = ByteUtils.concat(ByteUtils.prependByte(encryptionKeyByte, accountField), tmp);

        tmp = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] keyBytes = ByteUtils.hexToBytes(keys);
        // The keys must decode to at least 12 bytes (24 hex digits), or arraycopy throws. Any
        // bytes past 12 are ignored.
        System.arraycopy(keyBytes, 0, tmp, 0, 12);

        return buildFrame((byte) -126, ByteUtils.concat(payload, tmp));
    }

    public static byte[] buildSyncCommand() {
        return buildFrame((byte) -122, null);
    }
}
