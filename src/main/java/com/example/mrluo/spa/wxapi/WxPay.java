/*
 * Holds one process-wide IWXAPI, registered with the app id, and at most one waiting result
 * callback. init creates the instance and must come before any getInstance call. doPay stores the
 * callback and replaces any earlier one, and onResp gives the answer to it and then clears it.
 */
package com.example.mrluo.spa.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：PayReq 经 getWXApi() 发出，WXPayEntryActivity 收到的结果交给 doPay 登记的回调
 */
public class WxPay {
    private static WxPay instance;
    private IWXAPI wxApi;
    private WXPayResultCallBack callback;

    private WxPay(Context context, String appId) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
        wxApi.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        instance = new WxPay(context, appId);
    }

    public static WxPay getInstance() {
        return instance;
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }

    public void doPay(WXPayResultCallBack callback) {
        this.callback = callback;
    }

    /**
     * WeChat's errCode: 0 paid, -2 cancelled, anything else failed; each callback gets one answer.
     */
    public void onResp(int errCode) {
        // An answer that finds no waiting callback, because it was already answered or doPay never
        // ran, is dropped.
        if (callback == null) {
            return;
        }
        if (errCode == 0) {
            callback.onSuccess();
        } else if (errCode == -2) {
            callback.onCancel();
        } else {
            callback.onError(errCode);
        }
        // Cleared so that a repeated answer reaches nobody.
        callback = null;
    }

    public interface WXPayResultCallBack {
        void onSuccess();

        void onError(int error_code);

        void onCancel();
    }
}
