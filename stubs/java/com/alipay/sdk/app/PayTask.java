// Stand-in for the Alipay SDK's PayTask (a billing service, not served here). It never pays: it
// answers "user cancelled" (6001). Only a test may set sResultStatus to another code.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static String sResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + sResultStatus + "};memo={" + ("6001".equals(sResultStatus) ? "用户取消" : "")
                + "};result={}";
    }
}
