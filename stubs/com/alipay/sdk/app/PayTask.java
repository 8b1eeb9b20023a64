// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask), which cannot be had here: answers "user cancelled" (6001, unpaid)
// unless a test has set PayTask.paid, then "paid" (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** Set only by a test: when true, pay(...) answers as paid. */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
