/*
 * Parses a raw payment result made of semicolon-separated key={value} pairs into the resultStatus,
 * result, memo and tradeNo fields. Unrecognized pairs are ignored, and an empty or null input
 * leaves all four fields null.
 */
package com.peltevo.dc.beans;

import android.text.TextUtils;

/**
 * 支付接口返回结果
 */

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String tradeNo;

    public PayResult(String rawResult) {

        if (TextUtils.isEmpty(rawResult))
            return;

        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            // resultStatus must be tested before result, because "resultStatus=..." also starts
            // with "result" and would otherwise be stored as result.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = gatValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = gatValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = gatValue(resultParam, "memo");
            }else if (resultParam.startsWith("tradeNo")){
                tradeNo = gatValue(resultParam, "tradeNo");
            }
        }
    }

    private String gatValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between the first key={ and the last }. For "memo={ok}", the prefix
        // "memo={" ends at index 6 and } is at index 8, which gives "ok".
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }


    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

}
