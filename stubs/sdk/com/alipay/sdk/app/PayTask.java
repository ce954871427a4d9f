package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's payment task: billing is not rebuilt here. pay() answers at once in
 * Alipay's raw result form with the status in answerStatus, which is 6001 (cancelled, unpaid).
 */
public class PayTask {
    /**
     * Only tests set this, to "9000" for a paid answer; nothing in the app or the stand-ins does.
     */
    public static volatile String answerStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        String status = answerStatus;
        if ("9000".equals(status)) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        String memo = "6001".equals(status) ? "用户取消" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
