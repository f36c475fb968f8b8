/*
 * Checks and splits frames in the layout CommandBuilder writes: 0x67 0x74, a payload length, the
 * command, the payload and an XOR checksum, or the command twice when the length is zero.
 * getCommand and extractPayload index the frame directly, so they assume the caller has already
 * checked its size, for example with isValidFrame.
 */
package com.galtavia.smartlocker.ble.protocol;

public class ResponseParser {
    public static boolean isValidFrame(byte[] frame) {
        boolean checksumOk = false;
        if (frame != null && frame.length >= 5) {
            if (frame[0] != 103 || frame[1] != 116) {
                return false;
            }

            byte checksum;
            // With no payload the last byte repeats the command, so frame[3] is compared with it.
            // Otherwise the checksum is the XOR of the command and payload, which is frame[2] + 1
            // bytes from index 3. For example, in {0x67, 0x74, 0x01, 0x81, 0x05, 0x84}, 0x81 ^
            // 0x05 = 0x84 matches the last byte.
            if (frame[2] == 0) {
                checksum = frame[3];
            } else {
                checksum = ByteUtils.xorChecksum(ByteUtils.subBytes(frame, 3, frame[2] + 1));
            }

            if (checksum == frame[frame.length - 1]) {
                checksumOk = true;
            }
        }

        return checksumOk;
    }

    public static boolean isEmpty(byte[] frame) {
        return frame == null || frame.length == 0;
    }

    public static byte getCommand(byte[] frame) {
        return frame[3];
    }

    /**
     * Same header test as isValidFrame plus command 70 (a ride record), but the checksum is not
     * verified.
     */
    public static boolean isRecordFrame(byte[] frame) {
        return (frame != null
                && frame.length >= 5
                && frame[0] == 103
                && frame[1] == 116)
                && frame[3] == 70;
    }

    public static byte[] extractPayload(byte[] frame) {
        // The payload starts after the header, length and command. frame[2] is sign-extended, so a
        // length byte above 127 gives a negative count and subBytes returns null.
        return ByteUtils.subBytes(frame, 3 + 1, ByteUtils.byteToInt(frame[2]));
    }

    public static String describeStatus(byte[] payload) {
        String message = "";
        byte errorCode = 0;
        // Only the first payload byte is read. Codes -1 (0xFF) to -8 (0xF8) map to messages, from
        // lock opened to empty data; any other code, or a null or empty payload, gives an empty
        // string.
        if (payload != null && payload.length > 0) {
            errorCode = payload[0];
        }

        if (errorCode == -1) {
            message = "锁已开";
        } else {
            if (errorCode == -2) {
                message = "电量不足";
            } else {
                if (errorCode == -3) {
                    message = "加密验证失败";
                } else {
                    if (errorCode == -4) {
                        message = "内存空间不足";
                    } else {
                        if (errorCode == -5) {
                            message = "格式错误";
                        } else {
                            if (errorCode == -6) {
                                message = "没有权限";
                            } else {
                                if (errorCode == -7) {
                                    message = "flash写入失败";
                                } else {
                                    if (errorCode == -8) {
                                        message = "数据空";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return message;
    }
}
