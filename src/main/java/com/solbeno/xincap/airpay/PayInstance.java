/*
 * Runs a payment through the SDK's PayTask and reports only its status code. pay builds the order
 * string, calls PayTask on a new thread, extracts resultStatus from the reply and posts it to the
 * main thread, where the listener held at that moment receives it. The one shared instance keeps
 * one listener, so setting another replaces the first.
 */
package com.solbeno.xincap.airpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.solbeno.xincap.interfaces.IPayResultListener;

/**
 * 支付宝支付：在子线程调起支付，结果状态码（9000 成功，8000 确认中）在主线程交给监听者
 */
public class PayInstance {

    private static PayInstance sInstance;

    private IPayResultListener mPayResultListener;

    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized PayInstance getInstance() {
        if (sInstance == null) {
            sInstance = new PayInstance();
        }
        return sInstance;
    }

    public void setPayResultListener(IPayResultListener listener) {
        mPayResultListener = listener;
    }

    public void pay(final Activity activity, String subject, String body, String price, String outTradeNo) {
        // Each value is wrapped in double quotes, e.g. outTradeNo A1 and price 0.01 give
        // out_trade_no="A1"&...&total_fee="0.01".
        final String orderInfo = "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject
                + "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the payment flow ends, hence the worker thread.
                final String resultStatus = getResultStatus(new PayTask(activity).pay(orderInfo, true));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mPayResultListener != null) {
                            mPayResultListener.onPayResultListener(resultStatus);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * "resultStatus={9000};memo={...};result={...}" gives "9000".
     */
    private static String getResultStatus(String result) {
        for (String item : result.split(";")) {
            if (item.startsWith("resultStatus=")) {
                return item.substring("resultStatus={".length(), item.lastIndexOf("}"));
            }
        }
        // null when the reply has no resultStatus item.
        return null;
    }
}
