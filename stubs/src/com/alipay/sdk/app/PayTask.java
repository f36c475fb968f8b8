/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android). The real one hands the order to
 * the Alipay app or Alipay's servers, neither of which exists here, so the AAR is left out of the
 * build and this class answers instead: "not paid" (resultStatus 4000), unless a test's own call
 * has set a Payer that pays the order.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Pays one order (given as the order string the app hands over); true = paid. */
    public interface Payer {
        boolean pay(String orderInfo);
    }

    /** Set only by a test; null means nobody pays. */
    public static volatile Payer payer;

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call; answers in the SDK's "key={value};..." form. */
    public String pay(String orderInfo) {
        Payer p = payer;
        if (p != null && p.pay(orderInfo)) {
            return "resultStatus={9000};result={" + orderInfo + "};memo={paid}";
        }
        return "resultStatus={4000};result={};memo={not paid}";
    }
}
