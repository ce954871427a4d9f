/*
 * Receives WeChat's payment answer: onCreate hands the launching intent to the shared IWXAPI,
 * which calls onResp with the result, and the errCode is passed to WxPay before the activity
 * closes itself. WxPay.init must have run first, because getInstance returns null until then.
 */
package com.example.mrluo.spa.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果：WeChat starts this activity with its answer, which goes on to WxPay.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxPay.getInstance().getWXApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WxPay.getInstance().onResp(resp.errCode);
        finish();
    }
}
