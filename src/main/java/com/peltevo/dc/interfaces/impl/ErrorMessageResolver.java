/*
 * Turns server error codes into text from string resources, and status values into fixed labels.
 * The constructor loads the codeMsg array into a map, pairing each entry by position with the
 * codes in errorCodes. getErrorMessage chooses by range: below -999 it returns the busy message,
 * from -999 to -906 the generic error message, and otherwise the mapped entry or an empty string.
 */
package com.peltevo.dc.interfaces.impl;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.peltevo.dc.R;
import com.peltevo.dc.interfaces.MessageProvider;

public class ErrorMessageResolver implements MessageProvider {
    /**
     * Static, so every instance shares this one map and fills it again on construction.
     */
    private static final ArrayMap<Integer, String> messageMap = new ArrayMap<>();
    /**
     * Position i pairs with codeMsg[i], so the resource array needs at least these 65 entries in
     * the same order, or the constructor throws ArrayIndexOutOfBoundsException.
     */
    private static final Integer[] errorCodes = new Integer[] {
            -1, -2, -3, -4, -5,
            -6, -7, -8, -9, -10,
            -11, -12, -13, -14, -15,
            -16, -17, -18, -19, -20,
            -21, -22, -23, -24, -25,
            -26, -27, -28, -29, -30,
            -31, -32, -33, -34, -35,
            -36, -37, -38, -39, -40,
            -41, -42, -43, -44, -45,
            -46, -47, -48, -49, -50,
            -51, -52,

            -60, -61, -62, -63, -64,
            -65, -72,

            -901, -902, -903, -904, -905, -999
    };

    private String busyMessage = "";
    private String errorMessage = "";

    public ErrorMessageResolver(Context context) {
        busyMessage = context.getString(R.string.server_busy);
        errorMessage = context.getString(R.string.server_error);

        String[] messages = context.getResources().getStringArray(R.array.codeMsg);

        for (int i = 0; i < errorCodes.length; i++) {
            messageMap.put(errorCodes[i], messages[i]);
        }
    }

    @Override
    public String getErrorMessage(int errorCode) {
        String value = "";

        // Example: -1000 gives busyMessage, -950 gives errorMessage and -3 gives codeMsg[2], while
        // -55 or 5 give an empty string because they are not keys.
        if (errorCode < -999) {
            value = busyMessage;
        } else if (errorCode >= -999 && errorCode < -905) {
            value = errorMessage;
        } else if (errorCode >= -905) {
            if (messageMap.containsKey(errorCode)) {
                value = messageMap.get(errorCode);
            }
        }

        return value;
    }

    @Override
    public String getStatusText(int status) {
        String result = "";

        switch (status) {
            case 0:
                result = "空桩";
                break;

            case 1:
                result = "正常有车";
                break;

            case 2:
                result = "车辆在预约状态";
                break;

            // Any status other than 0, 1 or 2, negative values included, gets this label.
            default:
                result = "桩位故障";
                break;
        }

        return result;
    }
}
