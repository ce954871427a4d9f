package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's API factory: billing is not rebuilt here. As WeChat does, a sent
 * PayReq is answered by starting the app's {@code <package>.wxapi.WXPayEntryActivity}, whose
 * handleIntent call hands a PayResp to its handler. The answer's errCode is answerErrCode, which
 * is -2 (cancelled, unpaid).
 */
public class WXAPIFactory {
    /**
     * Only tests set this, to 0 for a paid answer; nothing in the app or the stand-ins does.
     */
    public static volatile int answerErrCode = -2;

    private static final String EXTRA_COMMAND = "_wxapi_command";
    private static final String COMMAND_PAY = "pay";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiImplementation(context.getApplicationContext());
    }

    private static class WXApiImplementation implements IWXAPI {
        private final Context context;

        WXApiImplementation(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_COMMAND, COMMAND_PAY);
            intent.putExtra(EXTRA_ERR_CODE, answerErrCode);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !COMMAND_PAY.equals(intent.getStringExtra(EXTRA_COMMAND))) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, answerErrCode);
            handler.onResp(resp);
            return true;
        }
    }
}
