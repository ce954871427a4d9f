/*
 * Tops up the account balance. A tap on the pay button sends the entered whole-yuan amount in
 * cents to create a recharge record and stores the returned number in rechargeno. It then pays
 * through Alipay or WeChat Pay, according to the checked radio button. A successful payment is
 * reported back for that number, and the balance is fetched again, as it also is on every
 * onResume. The pay button is disabled when a recharge starts and is re-enabled by the failure,
 * cancel and completion paths.
 */
package com.example.mrluo.spa.views;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.aliPay.PayResult;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.wxapi.WxPay;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

/***
 充值
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener{

    private ImageView back;
    private TextView title,click_pay,amount;
    private EditText edit_recharge_money;
    /**
     * Index 0 is Alipay (zfb_pay in row rl_2) and index 1 is WeChat Pay (wx_pay in row rl_3). The
     * radio and row arrays must keep this order, because onClick and the pay check read index 0 as
     * Alipay.
     */
    private RadioButton[] radioButtons=new RadioButton[2];
    private int[] radioButtonIds={R.id.zfb_pay,R.id.wx_pay};
    private RelativeLayout[] relativeLayouts=new RelativeLayout[2];
    private int[] relativeIds={R.id.rl_2,R.id.rl_3};
    /**
     * Set from the postrecharge reply and read by both pay requests and the status update, so it
     * refers to the most recently created recharge.
     */
    private String rechargeno="";

    private RequestQueue requestQueue=null;

    VolleyEerroUtil volleyErrorUtil=new VolleyEerroUtil();

    /**
     * Shared by the recharge and payment requests; besides reporting the error, it re-enables the
     * pay button so a failed call does not leave it locked.
     */
    private Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            volleyErrorUtil.getVolley(getBaseContext(),volleyError);
            click_pay.setEnabled(true);
        }
    };

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_recharge);
        // Runs in bindLayout, so this setup happens before any WeChat payment can be started from
        // this screen.
        WxPay.init(this,"WX_APP_ID_PLACEHOLDER");
        requestQueue=Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void initViews() {
        back=(ImageView)findViewById(R.id.back);
        title=(TextView)findViewById(R.id.title_all);
        click_pay=(TextView)findViewById(R.id.click_pay);
        amount=(TextView)findViewById(R.id.amount);
        edit_recharge_money=(EditText)findViewById(R.id.edit_recharge_money);
        for (int i=0;i<radioButtons.length;i++){
            relativeLayouts[i]=(RelativeLayout)findViewById(relativeIds[i]);
            radioButtons[i]=(RadioButton)findViewById(radioButtonIds[i]);
        }
    }

    @Override
    protected void initDatas() {
        title.setText("充值");
    }

    @Override
    protected void initListener() {
        for (int i=0;i<radioButtons.length;i++){
            relativeLayouts[i].setOnClickListener(this);
            radioButtons[i].setOnClickListener(this);
        }
        back.setOnClickListener(this);
        click_pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // A tap on a row or on its radio button has the same effect; both buttons are set by
            // hand so that exactly one is checked.
            case R.id.rl_2:
            case R.id.zfb_pay:
                radioButtons[0].setChecked(true);
                radioButtons[1].setChecked(false);
                break;
            case R.id.rl_3:
            case R.id.wx_pay:
                radioButtons[0].setChecked(false);
                radioButtons[1].setChecked(true);
                break;
            case R.id.click_pay:
                String money=edit_recharge_money.getText().toString();
                // Zero is treated like empty input; text that is not a whole number makes
                // Long.parseLong throw.
                if (money.equals("") || Long.parseLong(money)==0){
                    ToastUtil.show(this,"请输入充值金额");
                }else if ((!radioButtons[0].isChecked()) && (!radioButtons[1].isChecked())){
                    ToastUtil.show(this,"请选择一种支付方式");
                }else {
                    // The amount is entered in whole yuan and sent in cents: "50" becomes 5000.
                    serverRecharge(Long.parseLong(money)*100,radioButtons[0].isChecked());
                    // Disabling after queuing stops a second recharge from being created while
                    // this one is in progress.
                    click_pay.setEnabled(false);
                }
                break;
            case R.id.back:
                Util.back();
                break;
        }
    }

    private static final int SDK_PAY_FLAG=1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==SDK_PAY_FLAG){
                // 9000 goes on to the status update, 8000 only shows a toast and leaves the button
                // disabled, and any other code shows a toast and re-enables it.
                String resultStatus=new PayResult((String)msg.obj).getResultStatus();
                if (TextUtils.equals(resultStatus,"9000")){
                    serverUpdateRecharge();
                }else if (TextUtils.equals(resultStatus,"8000")){
                    ToastUtil.show(RechargeActivity.this,"支付结果确认中");
                }else {
                    if (TextUtils.equals(resultStatus,"6001")){
                        ToastUtil.show(RechargeActivity.this,"支付取消");
                    }else if (TextUtils.equals(resultStatus,"6002")){
                        ToastUtil.show(RechargeActivity.this,"网络连接出错");
                    }else {
                        ToastUtil.show(RechargeActivity.this,"支付失败");
                    }
                    click_pay.setEnabled(true);
                }
            }
        }
    };

    /***
     生成充值单，再用所选方式支付
     */
    private void serverRecharge(long money,final boolean zfb){
        // money is in cents here; the token is "" when none is stored.
        String url=URL_Addr.APP_URL + "app/user/postrecharge?token="+getToken()+"&money="+money;
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The reply body is plain text: "204" and "500" unlock the button,
                        // anything else is the new recharge number, and the boolean picks the
                        // payment route.
                        if (s.equals("204")){
                            ToastUtil.show(RechargeActivity.this,"请先登录");
                            click_pay.setEnabled(true);
                        }else if (s.equals("500")){
                            ToastUtil.show(RechargeActivity.this,"服务器错误，请稍后重试");
                            click_pay.setEnabled(true);
                        }else {
                            rechargeno=s;
                            if (zfb){
                                serverzfbPay();
                            }else {
                                serverwxPay();
                            }
                        }
                    }
                },errorListener);
        addRequest(stringRequest,"rechargeStringRequest");
    }

    /***
     支付宝支付
     */
    private void serverzfbPay(){
        // The server reply is the signed order string, which is handed to PayTask.pay unchanged.
        String url=URL_Addr.APP_URL + "app/user/zhifubaozhifu?orderon="+rechargeno;
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String s) {
                        // PayTask.pay blocks until the user leaves the Alipay screen, so it must
                        // not run on the main thread; its result travels back through mHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay=new PayTask(RechargeActivity.this);
                                Message msg=new Message();
                                msg.what=SDK_PAY_FLAG;
                                msg.obj=alipay.pay(s,true);
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                },errorListener);
        addRequest(stringRequest,"zfbPayStringRequest");
    }

    /***
     微信支付
     */
    private void serverwxPay(){
        String url=URL_Addr.APP_URL + "app/weixin/appweixinpay?orderno="+rechargeno;
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            PayReq req=new PayReq();
                            // optString gives "" for a missing key instead of throwing, so only a
                            // reply that is not a JSON object reaches the catch.
                            req.appId=jsonObject.optString("appid");
                            req.partnerId=jsonObject.optString("partnerid");
                            req.prepayId=jsonObject.optString("prepayid");
                            // This is the fixed package text that WeChat Pay's app API expects for
                            // this field, not a value from the server.
                            req.packageValue="Sign=WXPay";
                            req.nonceStr=jsonObject.optString("noncestr");
                            req.timeStamp=jsonObject.optString("timestamp");
                            req.sign=jsonObject.optString("sign");
                            WxPay.getInstance().getWXApi().sendReq(req);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Success leads to the same status update as Alipay's 9000; error and
                        // cancel each show a toast and unlock the button.
                        WxPay.getInstance().doPay(new WxPay.WXPayResultCallBack() {
                            @Override
                            public void onSuccess() {
                                serverUpdateRecharge();
                            }

                            @Override
                            public void onError(int error_code) {
                                ToastUtil.show(RechargeActivity.this,"支付失败，未知错误");
                                click_pay.setEnabled(true);
                            }

                            @Override
                            public void onCancel() {
                                ToastUtil.show(RechargeActivity.this,"支付已取消");
                                click_pay.setEnabled(true);
                            }
                        });
                    }
                },errorListener);
        addRequest(stringRequest,"wxPayStringRequest");
    }

    /***
     支付成功，充值到余额
     */
    private void serverUpdateRecharge(){
        // Sends status 1 for the current rechargeno; only a "201" reply counts as success and
        // triggers a balance refresh.
        String url=URL_Addr.APP_URL + "app/user/updaterecharge?rechargeno="+rechargeno+"&status="+1;
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (s.equals("201")){
                            ToastUtil.show(RechargeActivity.this,"充值成功");
                            serverInit();
                        }else {
                            ToastUtil.show(RechargeActivity.this,"服务器错误，请稍后重试");
                        }
                        // The button is re-enabled whatever the reply, which ends the recharge
                        // flow.
                        click_pay.setEnabled(true);
                    }
                },errorListener);
        addRequest(stringRequest,"updateRechargeStringRequest");
    }

    /***
     获取余额
     */
    private void serverInit(){
        String url=URL_Addr.APP_URL + "app/user/getuser?token="+getToken();
        StringRequest stringRequest=new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        if (!s.equals("")){
                            try {
                                JSONObject jsonObject=new JSONObject(s);
                                // money arrives in cents: "12345" shows as "余额123.45元".
                                amount.setText("余额"+((Double.parseDouble(jsonObject.getString("money")))/100)+"元");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures here are only logged, and the balance text stays unchanged.
                        Log.d("sss==",""+volleyError.toString());
                    }
                });
        addRequest(stringRequest,"rechargeUserStringRequest");
    }

    private void addRequest(StringRequest stringRequest,String tag){
        stringRequest.setTag(tag);
        // A 20-second timeout with zero retries, so Volley does not resend a timed-out POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000,0,1.0f));
        requestQueue.add(stringRequest);
    }

    /***
     获取token
     */
    public String getToken(){
        // Returns "" when no token is saved.
        return getSharedPreferences("userInfoSp",MODE_PRIVATE).getString("userToken","");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is fetched again each time the screen returns to the foreground, including
        // its first display.
        serverInit();
    }
}
