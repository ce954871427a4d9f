/*
 * Runs the payment screen for one order, which is read from the launching intent's extras. The
 * user picks one of three methods: account balance, Alipay or WeChat. Tapping the pay button sends
 * the matching Volley POST. Alipay results come back through mHandler, WeChat results through a
 * WxPay callback, and balance results through response codes shown in dialogs. Every successful
 * path ends in serverChangeStatus, which marks the order paid and opens ServiceRecordActivity.
 * click_pay is disabled while a payment is in flight and re-enabled by the failure paths and by
 * onStart/onRestart, while onResume refreshes the displayed balance.
 */
package com.example.mrluo.spa.views;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.wxapi.WxPay;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONException;
import org.json.JSONObject;

/***
 支付
 */
public class PayDetailActivity extends BaseActivity implements View.OnClickListener{

    private ImageView back;
    private TextView title,click_pay,zcose_text,amount;
    /**
     * Parallel arrays: index 0 is balance pay, 1 is Alipay, 2 is WeChat, and each radio button
     * shares its index with the row in relativeLayouts whose click selects it.
     */
    private RadioButton[] radioButtons=new RadioButton[3];
    private int[] radioButtonIds={R.id.amount_pay,R.id.zfb_pay,R.id.wx_pay};
    private RelativeLayout[] relativeLayouts=new RelativeLayout[3];
    private int[] relativeIds={R.id.rl_1,R.id.rl_2,R.id.rl_3};
    private Bundle bundle=null;
    /**
     * Stays empty when the intent carries no non-empty "orderno" extra, and is then sent as an
     * empty parameter in every order URL.
     */
    private String orderno="";

    /**
     * One queue is created in bindLayout and shared by all five requests in this activity.
     */
    private RequestQueue requestQueue=null;
    private SharedPreferences sharedPreferences=null;

    /**
     * Shared by the error listeners of the three payment requests to report network failures.
     */
    VolleyEerroUtil volleyErrorUtil=new VolleyEerroUtil();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_pay_detail);
        // WxPay must be initialised here before serverwxPay calls WxPay.getInstance.
        WxPay.init(this,"WX_APP_ID_PLACEHOLDER");
        requestQueue=Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void initViews() {
        back=(ImageView)findViewById(R.id.back);
        title=(TextView)findViewById(R.id.title_all);
        click_pay=(TextView)findViewById(R.id.click_pay);
        zcose_text=(TextView)findViewById(R.id.zcose_text);
        amount=(TextView)findViewById(R.id.amount);
        // relativeLayouts and relativeIds have the same length, so row i gets the id at index i
        // and routes its clicks to onClick.
        for (int i=0;i<relativeLayouts.length;i++){
            relativeLayouts[i]=(RelativeLayout)findViewById(relativeIds[i]);
            relativeLayouts[i].setOnClickListener(this);
        }

        for (int j=0;j<radioButtons.length;j++){
            radioButtons[j]=(RadioButton)findViewById(radioButtonIds[j]);
        }
    }

    @Override
    protected void initDatas() {
        title.setText("付款详情");
        // Assumes the activity was started with extras, since bundle is dereferenced without a
        // null check.
        bundle=getIntent().getExtras();
        if (bundle.getString("orderno")!=null && !bundle.getString("orderno").equals("")){
            orderno=bundle.getString("orderno");
        }
        // The "zcose" extra is shown only when present and non-empty, otherwise the layout's own
        // text stays.
        if (bundle.getString("zcose")!=null && !bundle.getString("zcose").toString().equals("")){
            zcose_text.setText(bundle.getString("zcose"));
        }
    }

    @Override
    protected void initListener() {
        // The three buttons are kept mutually exclusive by hand: on touch down one is checked and
        // the other two are cleared. Returning false lets the button's default touch handling
        // continue after that.
        radioButtons[0].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        radioButtons[0].setChecked(true);
                        radioButtons[1].setChecked(false);
                        radioButtons[2].setChecked(false);
                        break;
                }
                return false;
            }
        });

        radioButtons[1].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        radioButtons[0].setChecked(false);
                        radioButtons[1].setChecked(true);
                        radioButtons[2].setChecked(false);
                        break;
                }
                return false;
            }
        });

        radioButtons[2].setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        radioButtons[0].setChecked(false);
                        radioButtons[1].setChecked(false);
                        radioButtons[2].setChecked(true);
                        break;
                }
                return false;
            }
        });

        back.setOnClickListener(this);
        click_pay.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Row clicks mirror the touch listeners, so tapping anywhere on a row selects its method
        // with the same one-of-three rule.
        switch (v.getId()){
            case R.id.rl_1:
                radioButtons[0].setChecked(true);
                radioButtons[1].setChecked(false);
                radioButtons[2].setChecked(false);
                break;
            case R.id.rl_2:
                radioButtons[0].setChecked(false);
                radioButtons[1].setChecked(true);
                radioButtons[2].setChecked(false);
                break;
            case R.id.rl_3:
                radioButtons[0].setChecked(false);
                radioButtons[1].setChecked(false);
                radioButtons[2].setChecked(true);
                break;
            case R.id.click_pay:
                // With nothing selected the user only gets a toast, and click_pay stays enabled so
                // they can choose and tap again.
                if ((!radioButtons[0].isChecked()) && (!radioButtons[1].isChecked()) && (!radioButtons[2].isChecked())){
                    ToastUtil.show(this,"请选择一种支付方式");
                }else {
                    // The listeners keep at most one button checked, so in practice only one of
                    // these three requests starts.
                    if (radioButtons[0].isChecked()){
                        serverAmountPay();
                    }
                    if (radioButtons[1].isChecked()){
                        serverzfbPay();
                    }
                    if (radioButtons[2].isChecked()){
                        serverwxPay();
                    }
                    // Disabled right after the request is queued to block a second payment. The
                    // result handlers, dialog buttons or onStart/onRestart enable it again.
                    click_pay.setEnabled(false);
                }

                break;
            case R.id.back:
                Util.back();
                break;
        }
    }

    /**
     * The what-code that marks Alipay results posted from the payment thread to mHandler.
     */
    private static final int SDK_PAY_FLAG=1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SDK_PAY_FLAG:
                    // msg.obj is the raw result string from PayTask.pay, and PayResult splits out
                    // the status code compared below.
                    PayResult payResult=new PayResult((String)msg.obj);
                    payResult.getResult();
                    String resultStatus=payResult.getResultStatus();
                    // 9000 is treated as success and moves on to marking the order paid. 8000 only
                    // shows "result being confirmed" and leaves click_pay disabled. 6001
                    // (cancelled), 6002 (network error), 4000 and any other status show a message
                    // and re-enable the button.
                    if (TextUtils.equals(resultStatus,"9000")){
                        ToastUtil.show(getBaseContext(),"支付成功");
                        serverChangeStatus();
                        click_pay.setEnabled(true);
                    }else {
                        if (TextUtils.equals(resultStatus,"8000")){
                            Toast.makeText(PayDetailActivity.this,"支付结果确认中",Toast.LENGTH_SHORT).show();
                        }else {
                            if (TextUtils.equals(resultStatus,"6001")){
                                Toast.makeText(PayDetailActivity.this,"支付取消",Toast.LENGTH_SHORT).show();
                                click_pay.setEnabled(true);
                            }else {

                                if (TextUtils.equals(resultStatus,"6002")){
                                    Toast.makeText(PayDetailActivity.this,"网络连接出错",Toast.LENGTH_SHORT).show();
                                    click_pay.setEnabled(true);
                                }else {
                                    if (TextUtils.equals(resultStatus,"4000")){
                                        Toast.makeText(PayDetailActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                                        click_pay.setEnabled(true);
                                    }else {
                                        Toast.makeText(PayDetailActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                                        click_pay.setEnabled(true);
                                    }
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /***
     支付宝支付
     */
    private void serverzfbPay(){
        // The server responds with the order string that is handed to the Alipay SDK as-is.
        String url= URL_Addr.APP_URL + "app/user/zhifubaozhifu?orderon="+orderno;
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // PayTask.pay blocks until the payment UI finishes, so it runs on its own
                        // thread instead of the Volley callback's thread. The result returns to
                        // the UI only through mHandler.
                        final Runnable payRunnable=new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay=new PayTask(PayDetailActivity.this);
                                String result=alipay.pay(s,true);
                                Message msg=new Message();
                                msg.what=SDK_PAY_FLAG;
                                msg.obj=result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread=new Thread(payRunnable);
                        payThread.start();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A failed order-string request leaves click_pay disabled until onStart or
                        // onRestart runs.
                        volleyErrorUtil.getVolley(getBaseContext(),volleyError);
                    }
                });
        stringRequest.setTag("zfbPayStringRequest");
        // 20-second timeout, zero retries and a backoff multiplier of 1.0, with
        // getCurrentRetryCount overridden to report 1. Every request in this activity uses the
        // same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000,0,1.0f){
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    /***
     微信支付
     */
    private void serverwxPay(){
        // The server responds with a JSON object holding the signed WeChat prepay fields.
        String url= URL_Addr.APP_URL + "app/weixin/appweixinpay?orderno="+orderno;
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            // Copies the server's fields into the SDK request. packageValue is the
                            // fixed "Sign=WXPay", and any missing key becomes an empty string
                            // through optString.
                            final PayReq req=new PayReq();
                            req.appId=jsonObject.optString("appid");
                            req.partnerId=jsonObject.optString("partnerid");
                            req.prepayId=jsonObject.optString("prepayid");
                            req.packageValue="Sign=WXPay";
                            req.nonceStr=jsonObject.optString("noncestr");
                            req.timeStamp=jsonObject.optString("timestamp");
                            req.sign=jsonObject.optString("sign");
                            WxPay.getInstance().getWXApi().sendReq(req);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The outcome arrives through this callback. Success marks the order paid,
                        // while error and cancel show a message. All three re-enable click_pay.
                        WxPay.getInstance().doPay(new WxPay.WXPayResultCallBack() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.show(getBaseContext(),"支付成功");
                                serverChangeStatus();
                                click_pay.setEnabled(true);
                            }

                            @Override
                            public void onError(int error_code) {
                                ToastUtil.show(PayDetailActivity.this,"支付失败，未知错误");
                                click_pay.setEnabled(true);
                            }

                            @Override
                            public void onCancel() {
                                ToastUtil.show(PayDetailActivity.this,"支付已取消");
                                click_pay.setEnabled(true);
                            }
                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyErrorUtil.getVolley(getBaseContext(),volleyError);
                    }
                });

        stringRequest.setTag("wxPayStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000,0,1.0f){
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }


    /***
     余额支付
     */
    private void serverAmountPay(){
        // Sends the stored login token with the order number. getToken returns null when no token
        // is saved.
        String url=URL_Addr.APP_URL + "app/user/balancePay?token="+getToken()+"&orderno="+orderno;
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The body is a bare status code. 201: a success dialog whose confirm
                        // button marks the order paid and whose cancel button only re-enables the
                        // button. 203: insufficient balance, where confirm opens RechargeActivity
                        // and onRestart re-enables the button on return. 205 and 500: failure
                        // dialogs. Any other body shows nothing and leaves the button disabled.
                        if (s.equals("201")){
                            //成功
                            new AlertDialog.Builder(PayDetailActivity.this)
                                    .setTitle("提示")
                                    .setMessage("支付成功")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            serverChangeStatus();

                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            click_pay.setEnabled(true);
                                        }
                                    })
                                    .show();
                        }else if (s.equals("203")){
                            //余额不足，请充值
                            new AlertDialog.Builder(PayDetailActivity.this)
                                    .setTitle("提示")
                                    .setMessage("余额不足，请充值")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            IntentUtil.startA(getBaseContext(),RechargeActivity.class);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            click_pay.setEnabled(true);
                                        }
                                    })
                                    .show();
                        }else if (s.equals("205")){
                            //支付失败，请稍后重试
                            click_pay.setEnabled(true);
                            new AlertDialog.Builder(PayDetailActivity.this)
                                    .setTitle("提示")
                                    .setMessage("支付失败，请稍后重试")
                                    .setPositiveButton("确定", null )
                                    .setNegativeButton("取消",null)
                                    .show();
                        } else if (s.equals("500")){
                            //服务器错误，请稍后重试
                            click_pay.setEnabled(true);
                            new AlertDialog.Builder(PayDetailActivity.this)
                                    .setTitle("提示")
                                    .setMessage("服务器错误，请稍后重试")
                                    .setPositiveButton("确定", null )
                                    .setNegativeButton("取消",null)
                                    .show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyErrorUtil.getVolley(getBaseContext(),volleyError);
                        // Unlike the Alipay and WeChat error paths, a balance request failure
                        // re-enables the pay button at once.
                        click_pay.setEnabled(true);
                    }
                });
        stringRequest.setTag("payStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000,0,1.0f){
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    /***
     改变订单状态
     */
    private void serverChangeStatus(){
        // Always posts status=1 for the current order. Every successful payment path calls this.
        String url=URL_Addr.APP_URL + "app/user/updateorder1?orderno="+orderno+"&status="+1;
        StringRequest stringRequest=new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // 201 moves the user to ServiceRecordActivity and finishes this screen, so
                        // back does not return to a paid order. 500 shows a toast and stays here,
                        // and any other body does nothing.
                        if(s.equals("201")){
                            IntentUtil.startA(PayDetailActivity.this,ServiceRecordActivity.class);
                            PayDetailActivity.this.finish();
                        }else if (s.equals("500")){
                            ToastUtil.show(PayDetailActivity.this,"服务器错误，请稍后重试");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network errors only show a toast, so the user stays on this screen after
                        // a payment that already succeeded.
                        ToastUtil.show(PayDetailActivity.this,"网络连接错误，请稍后重试");
                    }
                });
        stringRequest.setTag("changeStatusStringRequst");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000,0,1.0f){
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    /***
     初始，获取余额
     */
    private void serverInit(){
        // Called from onResume, so the balance is re-fetched each time the screen becomes visible,
        // for example after returning from RechargeActivity.
        String url=URL_Addr.APP_URL + "app/user/getuser?token="+getToken();
        StringRequest stringRequest=new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // An empty body skips the update and leaves the amount text unchanged.
                        if (!s.equals("")){
                            try {
                                JSONObject jsonObject=new JSONObject(s);
                                // "money" is divided by 100 and shown as a double: "1250" gives
                                // 12.5, shown as 余额12.5元, and "1200" gives 12.0. A missing key is
                                // caught as JSONException, but a non-numeric value would throw
                                // NumberFormatException, which is not caught here.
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
                        // Failures are only logged, and the balance label keeps its previous text.
                        Log.d("sss==",""+volleyError.toString());
                    }
                });
        stringRequest.setTag("fragmentMyStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000,0,1.0f){
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    /***
     获取token
     */
    public String getToken(){
        // Returns null, not an empty string, when "userToken" is absent or empty in the
        // "userInfoSp" preferences. The sharedPreferences field is re-read on every call.
        String token=null;
        sharedPreferences=getSharedPreferences("userInfoSp",MODE_PRIVATE);
        if (sharedPreferences.getString("userToken","")!=null && !sharedPreferences.getString("userToken","").equals("")){
            token=sharedPreferences.getString("userToken","");
        }
        return token;
    }

    @Override
    protected void onStart() {
        // Re-enables payment whenever the screen comes back into view, which covers paths that
        // never re-enable it themselves. This requires click_pay to have been bound by initViews
        // before onStart runs.
        click_pay.setEnabled(true);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls serverInit after super.onResume to refresh the balance, so a top-up in
        // RechargeActivity shows up on return.
        serverInit();
    }

    @Override
    protected void onRestart() {
        // Re-enables the button as well, before super.onRestart. onStart follows and sets it
        // again, which is harmless.
        click_pay.setEnabled(true);
        super.onRestart();
    }
}
