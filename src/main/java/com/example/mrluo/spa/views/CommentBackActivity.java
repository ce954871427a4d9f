/*
 * Shows one order and the customer's review of it, and lets the seller post a reply. The order id,
 * order number and list position arrive as intent extras. initDatas then starts two Volley GET
 * requests on the shared requestQueue: one fills the order views and one fills the review views.
 * Tapping the reply text posts the typed reply, the review status and a stored seller token with
 * OkHttp. When the server answers 201, a dialog lets the user return the position to the caller
 * with result code 2.
 */
package com.example.mrluo.spa.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.entity.CommentListUtils;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.view.RoundImageViewByXfermode;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

//评价回复
public class CommentBackActivity extends BaseActivity implements View.OnClickListener{
    private TextView title;
    private ImageView back;
    private ImageView img_photo;
    private TextView text_comment_back;
    private EditText edit_message;
    private RoundImageViewByXfermode img_user_photo;
    /**
     * Copied from the matching review in serverInit and sent back unchanged as the status form
     * field of the reply, so it stays 0 if no review matched.
     */
    private int status;
    //评价信息
    private TextView[] textViews = new TextView[10];
    /**
     * Indexes line up with textViews: 0–5 are order fields, 7–9 are the reviewer name, review time
     * and review text.
     */
    private int[] textViewId = {R.id.text_name,R.id.price,R.id.text_time,
            R.id.text_number,R.id.text_zcose,R.id.text_orderno,R.id.text_creat_time,
            R.id.text_user_name,R.id.text_comment_time,R.id.text_comment};
    Date date = null;
    /**
     * Parses the review's created string, which uses a 12-hour clock with AM/PM, for example 3:4:9
     * PM; simpleDateFormat2 rewrites it as 15:04:09 with a yyyy-MM-dd date.
     */
    private SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String orderno = "";
    private String position = "";
    private String orderId = "";
    private  RequestQueue requestQueue = null;
    private VolleyEerroUtil volleyEerroUtil = new VolleyEerroUtil();
    private List<CommentListUtils.CommentListBean> commentList = null;
    private Gson gson = new Gson();
    private SharedPreferences sharedPreferences = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_comment_back);

        // Both fetch methods add to this queue, so it must exist before initDatas runs.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void initViews() {
        title = (TextView) findViewById(R.id.title_all);
        back = (ImageView) findViewById(R.id.back);
        img_photo = (ImageView) findViewById(R.id.img_photo);
        text_comment_back = (TextView) findViewById(R.id.text_comment_back);
        edit_message = (EditText) findViewById(R.id.edit_message);
        img_user_photo = (RoundImageViewByXfermode) findViewById(R.id.img_user_photo);
        // Relies on textViews and textViewId having the same length; the ids are bound in array
        // order.
        for(int i = 0;i<textViews.length;i++){
            textViews[i] = (TextView) findViewById(textViewId[i]);
        }
    }

    @Override
    protected void initDatas() {

        title.setText("评价回复");
        // Each extra replaces its empty-string default only when it is present and non-empty, so a
        // missing extra leaves "" in the request URLs and form.
        if (getIntent().getStringExtra("orderno") != null && !getIntent().getStringExtra("orderno").equals("")) {
            orderno = getIntent().getStringExtra("orderno");
        }
        if (getIntent().getStringExtra("position") != null && !getIntent().getStringExtra("position").equals("")) {
            position = getIntent().getStringExtra("position");
        }
        if (getIntent().getStringExtra("orderId") != null && !getIntent().getStringExtra("orderId").equals("")) {
            orderId= getIntent().getStringExtra("orderId");
        }
        // The two requests run concurrently and fill separate views, so the order in which they
        // answer does not matter.
        serverOrderInit();//服务器数据
        serverInit();//评价回复信息
    }

    //服务器数据
    private void serverOrderInit(){
        String url = URL_Addr.APP_URL + "app/user/getjmorderByid?id="+orderId;
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    textViews[0].setText(jsonObject.getString("username"));
                    // cose is divided by 100 as a double, so "1500" shows as "¥15.0"; a
                    // non-numeric value throws NumberFormatException, which this catch does not
                    // handle.
                    textViews[1].setText("¥"+Double.parseDouble(jsonObject.getString("cose"))/100);
                    textViews[2].setText(jsonObject.getString("time"));
                    textViews[3].setText("共"+jsonObject.getString("number")+"人");
                    textViews[4].setText("¥"+Double.parseDouble(jsonObject.getString("zcose"))/100);
                    textViews[5].setText(jsonObject.getString("orderno"));
                    Glide.with(getBaseContext()).load(URL_Addr.IMG_URL+jsonObject.getString("photo"))
                            .placeholder(R.drawable.logo).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            img_photo.setImageDrawable(resource);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyEerroUtil.getVolley(getBaseContext(),error);
            }
        });
        stringRequest.setTag("serverOrderDetailStringRequest");
        // Passes a 20-second timeout and zero retries, and overrides getCurrentRetryCount to
        // always report 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    //服务器的信息
    private void serverInit() {
        String url = URL_Addr.APP_URL + "app/user/getevaluateByorderno?orderno="+orderno;
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response is wrapped as the value of a commentList key so Gson can map it
                // onto CommentListUtils.
                String outPut = "{commentList:" + response + "}";
                gson = new Gson();
                commentList = new ArrayList<>();
                CommentListUtils commentListUtils = gson.fromJson(outPut, CommentListUtils.class);
                commentList.addAll(commentListUtils.getCommentList());



                // Every entry whose order number matches overwrites the same views and status, so
                // the last match wins; with no match the review views stay empty.
                for (int i = 0; i < commentList.size();i++){
                    if(commentList.get(i).getOrderno().equals(orderno)){
                        textViews[7].setText(commentList.get(i).getName());
                        textViews[9].setText(commentList.get(i).getMessage());
                        status = commentList.get(i).getStatus();
                        try {
                            // If the created string does not fit simpleDateFormat3, the time and
                            // the user photo are skipped, but the name, message and status set
                            // above are kept.
                            date = simpleDateFormat3.parse(commentList.get(i).getCreated());
                            textViews[8].setText(simpleDateFormat2.format(date));
                            Glide.with(getBaseContext()).load(URL_Addr.IMG_URL+commentList.get(i).getUserphoto())
                                    .placeholder(R.drawable.spa).into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    img_user_photo.setImageDrawable(resource);
                                }
                            });
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyEerroUtil.getVolley(getBaseContext(),error);
            }
        });
        stringRequest.setTag("serverCommentBackStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000, 0, 1.0f) {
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
        text_comment_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                Util.back();
                break;
            case R.id.text_comment_back:
                // Only a completely empty field is rejected; text made of spaces is still sent.
                if(edit_message.getText().toString().equals("")) {
                    ToastUtil.show(getBaseContext(), "请输入回复内容");
                }else{
                    serverCommentBack();
                }
                break;
        }
    }
    //服务器回复
    private void serverCommentBack() {
        String url = URL_Addr.APP_URL + "app/user/postEvaluate";
        // A new client with a 5-second read timeout is built for each reply tap.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build();
        // huifu carries the typed reply; status echoes the value taken from the displayed review.
        RequestBody requestBody = new FormBody.Builder()
                .add("orderno", orderno)
                .add("huifu", edit_message.getText().toString())
                .add("status", status+"")
                .add("token", getToken())
                .build();
        final Request request = new Request.Builder().url(url).post(requestBody).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.show(getBaseContext(),"提交失败，请稍后重试");
            }
            @Override
            public void onResponse(Call call, final okhttp3.Response response) throws IOException {
                // OkHttp calls this off the main thread, so the body is read here and only the UI
                // work is posted to runOnUiThread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a body of exactly "201" opens the dialog; any other body leaves the
                        // screen as it is without a message.
                        if(result.equals("201")){
                            new AlertDialog.Builder(CommentBackActivity.this).setTitle("提示").setMessage("回复成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.putExtra("position",position);
                                    // Hands the position extra received at start back to the
                                    // caller under result code 2. This happens only when the user
                                    // confirms the dialog; the cancel button just closes it.
                                    setResult(2,intent);
                                    Util.back();
                                    finish();
                                }
                            }).setNegativeButton("取消",null).show();
                        }
                    }
                });
            }
        });
    }

    public String getToken() {
        String token = "";
        // Reads sellerToken from the private sellerInfoSp preferences; an absent or empty value
        // makes the method return "", which the server answers as not signed in.
        sharedPreferences = getSharedPreferences("sellerInfoSp", MODE_PRIVATE);
        if (sharedPreferences.getString("sellerToken", "") != null && !sharedPreferences.getString("sellerToken", "").equals("")) {
            token = sharedPreferences.getString("sellerToken", "");
        }
        return  token;
    }
}
