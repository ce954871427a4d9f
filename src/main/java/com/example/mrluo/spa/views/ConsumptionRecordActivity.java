/*
 * Shows a scrollable list of consumption records fetched from the server, for either a user or a
 * seller, chosen by the "code" intent extra. bindLayout creates the Volley queue, and initViews
 * looks up the views that the response callbacks later fill. initDatas and onResume pick
 * serverInitUser for "1" or serverInitShop for "2". The two differ only in which stored token they
 * send. Each successful response is wrapped, parsed by Gson into ConsumptionUtil and given to a
 * new adapter, and a pull-to-refresh handler is installed that repeats the same request.
 */
package com.example.mrluo.spa.views;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.adapter.ConsumptionRecordAdapter;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.entity.ConsumptionUtil;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ConsumptionRecordActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recycler_consumption;//消费记录
    private ImageView back;//返回
    private TextView title;
    /**
     * Reassigned by getToken and getToken1, so it holds whichever preference store was read last.
     */
    private SharedPreferences sharedPreferences;
    private ConsumptionRecordAdapter consumptionAdapter;//适配器
    private Gson gson;
    /**
     * Rebuilt from scratch on every successful response and then handed to a new adapter.
     */
    private List<ConsumptionUtil.ConsumptionBean> consumptionList;

    /**
     * Created in bindLayout; both fetch methods add their requests to it.
     */
    private RequestQueue requestQueue = null;//请求队列
    /**
     * Set only when the intent extra is non-empty; values other than "1" and "2" set no title and
     * start no request.
     */
    private  String code;//判断类型
    private VolleyEerroUtil volleyErrorUtils = new VolleyEerroUtil();//volley异常类

    /**
     * Its refresh handler is installed only after the first non-empty response, so pulling down
     * before that triggers no reload.
     */
    private PtrClassicFrameLayout refresh_and_load_more;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_consumption_record);

        // Built on the application context rather than the activity.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void initViews() {
        title = (TextView) findViewById(R.id.title_all);
        back = (ImageView) findViewById(R.id.back);
        refresh_and_load_more = (PtrClassicFrameLayout) findViewById(R.id.refresh_and_load_more);
        recycler_consumption = (RecyclerView) findViewById(R.id.recycler_consumption);
    }

    @Override
    protected void initDatas() {
        //判断类型
        if (getIntent().getStringExtra("code")!=null && !getIntent().getStringExtra("code").equals("")){
            code = getIntent().getStringExtra("code");
        }

        // "1" shows the consumption-record title with the user's data, and "2" shows the
        // receipt-record title with the seller's data.
        if (code.equals("1")){
            title.setText("消费记录");
            serverInitUser();//初始化网络数据
        }else if (code.equals("2")){
            title.setText("收款记录");
            serverInitShop();
        }

    }

    private void serverInitShop() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中");
        progressDialog.show();
        // Sends the seller token from "sellerInfoSp" to the same endpoint the user request uses,
        // so the token alone decides which records come back.
        String url = URL_Addr.APP_URL + "app/user/getConsumeByphone?token="+getToken1();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                // An empty body leaves the current list, adapter and refresh handler as they were.
                if (!s.equals("")){
                    // Wraps the raw body, a JSON array, as a "consumption" field so Gson can map
                    // it onto ConsumptionUtil; for example, [{…},{…}] becomes
                    // {consumption:[{…},{…}]}, and getConsumption then yields two beans. Gson's
                    // lenient reading accepts the unquoted key.
                    String outPut = "{consumption:"+s+"}";
                    gson = new Gson();
                    consumptionList = new ArrayList<>();
                    ConsumptionUtil consumption = gson.fromJson(outPut, ConsumptionUtil.class);
                    consumptionList.addAll(consumption.getConsumption());
                    // The layout manager and adapter are replaced on each response, so a refresh
                    // rebuilds the list instead of updating it in place.
                    recycler_consumption.setLayoutManager(new LinearLayoutManager(ConsumptionRecordActivity.this));
                    consumptionAdapter = new ConsumptionRecordAdapter(consumptionList);
                    recycler_consumption.setAdapter(consumptionAdapter);
                    //下拉刷新
                    refresh_and_load_more.setPtrHandler(new PtrDefaultHandler() {
                        @Override
                        public void onRefreshBegin(PtrFrameLayout frame) {
                            // Only queues a new request; refreshComplete and the toast run right
                            // away instead of waiting for the reply.
                            serverInitShop();//重新获取数据
                            refresh_and_load_more.refreshComplete();
                            ToastUtil.show(getBaseContext(), "已刷新");
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                // Closes the dialog, then passes the error to VolleyEerroUtil to report.
                volleyErrorUtils.getVolley(getBaseContext(),volleyError);
            }
        });
        // Both fetch methods use the same tag, so cancelling by this tag on the queue would cancel
        // either request.
        stringRequest.setTag("consumptionRecordStringRequest");
        // 20000 ms timeout, zero retries and a backoff multiplier of 1.0; the override makes
        // getCurrentRetryCount always report 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,1.0f){
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back://返回
                Util.back();
                break;
            default:
                break;
        }
    }

    private void serverInitUser() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中");
        progressDialog.show();
        // Sends the user token read from "userInfoSp".
        String url = URL_Addr.APP_URL + "app/user/getConsumeByphone?token="+getToken();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                if (!s.equals("")){
                    String outPut = "{consumption:"+s+"}";
                    gson = new Gson();
                    consumptionList = new ArrayList<>();
                    ConsumptionUtil consumption = gson.fromJson(outPut, ConsumptionUtil.class);
                    consumptionList.addAll(consumption.getConsumption());
                    recycler_consumption.setLayoutManager(new LinearLayoutManager(ConsumptionRecordActivity.this));
                    consumptionAdapter = new ConsumptionRecordAdapter(consumptionList);
                    recycler_consumption.setAdapter(consumptionAdapter);
                    //下拉刷新
                    refresh_and_load_more.setPtrHandler(new PtrDefaultHandler() {
                        @Override
                        public void onRefreshBegin(PtrFrameLayout frame) {
                            serverInitUser();//重新获取数据
                            refresh_and_load_more.refreshComplete();
                            ToastUtil.show(getBaseContext(), "已刷新");
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Reports the error before closing the dialog, the reverse of the order used in
                // serverInitShop.
                volleyErrorUtils.getVolley(getBaseContext(),volleyError);
                progressDialog.dismiss();
            }
        });
        stringRequest.setTag("consumptionRecordStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,1.0f){
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    //获取token
    public String getToken(){
        // Returns the stored "userToken", or null when it is missing or empty; the value is
        // appended to the request URL as is.
        String token = null;
        sharedPreferences = getSharedPreferences("userInfoSp",MODE_PRIVATE);
        if (sharedPreferences.getString("userToken","")!=null && !sharedPreferences.getString("userToken","").equals("")){
            token = sharedPreferences.getString("userToken","");
        }

        return token;
    }

    //获取token1
    public String getToken1(){
        // Same lookup as getToken, but reads "sellerToken" from the "sellerInfoSp" store.
        String token = null;
        sharedPreferences = getSharedPreferences("sellerInfoSp",MODE_PRIVATE);
        if (sharedPreferences.getString("sellerToken","")!=null && !sharedPreferences.getString("sellerToken","").equals("")){
            token = sharedPreferences.getString("sellerToken","");
        }

        return token;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the same load that initDatas starts, so the records are fetched again each time
        // the activity returns to the foreground.
        if (code.equals("1")){
            serverInitUser();
        }else if (code.equals("2")){
            serverInitShop();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
