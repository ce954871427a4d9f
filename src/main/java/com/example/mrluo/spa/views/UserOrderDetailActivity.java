/*
 * Shows one order's details, read from the server by order id. initViews binds the ten text views
 * by index against textViewIds and takes the order id from the launching intent's "id" extra.
 * onResume then calls serverOrderInit, which fetches the order as JSON and fills the views. Along
 * the way it converts the two amounts from hundredths to units, reformats the creation time, and
 * loads the shop and product images with Glide. Because the request sits in onResume, the data is
 * fetched again each time the screen returns to the foreground.
 */
package com.example.mrluo.spa.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderDetailActivity extends BaseActivity {
    private ImageView shop_img, product_img;
    /**
     * textViews[i] is bound to textViewIds[i], and onResponse writes fields by these same indexes,
     * so reordering the id list changes which field lands in which view.
     */
    private TextView[] textViews = new TextView[10];
    private int[] textViewIds = new int[]{
            R.id.shop_name,            // 商家
            R.id.product_name,         // 产品名字
            R.id.price,                // 价格
            R.id.sum_text,             // 总的人
            R.id.zcose_text,           // 总的价格
            R.id.orderId_text,         // 订单号
            R.id.date_text,            // 下订单的时间
            R.id.appointment_time_text,// 预约时间
            R.id.name_text,            // 预约人
            R.id.phone_text            // 手机
    };
    private SharedPreferences sharedPreferences = null;
    private Date date = null;
    /**
     * Parses the server's "created" text: a month name, day and year, then a 12-hour time with an
     * AM/PM marker. Locale.ENGLISH is fixed so the month and AM/PM names parse whatever the device
     * locale.
     */
    private SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
    /**
     * Output format for the creation time; it uses the device's default locale and time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private RequestQueue requestQueue = null;
    private VolleyEerroUtil volleyErrorUtil = new VolleyEerroUtil();
    private TextView title;
    private ImageView back;
    /**
     * Stays empty when the intent has no non-empty "id" extra; the request is then sent with an
     * empty id parameter.
     */
    private String orderId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_user_order_detail);
    }

    @Override
    protected void initViews() {
        // Created here because serverOrderInit, which uses it, runs from onResume.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        title = (TextView) findViewById(R.id.title_all);
        back = (ImageView) findViewById(R.id.back);
        shop_img = (ImageView) findViewById(R.id.shop_img);
        product_img = (ImageView) findViewById(R.id.product_img);
        // 获取textview
        for (int i = 0; i < textViews.length; i++) {
            textViews[i] = (TextView) findViewById(textViewIds[i]);

        }
        if (getIntent().getStringExtra("id") != null && !getIntent().getStringExtra("id").equals("")) {
            orderId = getIntent().getStringExtra("id");
        }

    }

    @Override
    protected void initDatas() {
        title.setText("订单详情");
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.back();
            }
        });
    }

    // 根据订单号(orderId)请求服务器获取到订单相关的信息
    private void serverOrderInit() {
        // orderId is appended to the query string as is, without URL encoding.
        String url = URL_Addr.APP_URL + "app/user/getjmorderByid?id=" + orderId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    textViews[0].setText(jsonObject.getString("shopname"));
                    textViews[1].setText(jsonObject.getString("name"));
                    // Amounts arrive in hundredths: a cose of "1999" shows as ¥19.99 and "1000" as
                    // ¥10.0. zcose is handled the same way two lines below.
                    textViews[2].setText("¥" + (Double.parseDouble(jsonObject.getString("cose")) / 100));
                    textViews[3].setText("共" + jsonObject.getString("number") + "人");
                    textViews[4].setText("¥" + (Double.parseDouble(jsonObject.getString("zcose")) / 100));
                    textViews[5].setText(jsonObject.getString("orderno"));
                    textViews[6].setText(jsonObject.getString("time"));
                    // If parsing fails, the stack trace is printed and view index 7 keeps its
                    // earlier text.
                    try {
                        date = simpleDateFormat3.parse(jsonObject.getString("created"));
                        // Writes created, reformatted to yyyy-MM-dd HH:mm:ss, into view index 7;
                        // index 6 above shows the raw "time" field.
                        textViews[7].setText(simpleDateFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    textViews[8].setText(jsonObject.getString("username"));
                    textViews[9].setText(jsonObject.getString("phone"));
                    // Both image paths from the response are appended to the server root, and the
                    // logo drawable shows until each download completes.
                    Glide.with(getBaseContext()).load(URL_Addr.IMG_URL + jsonObject.getString("shopphoto"))
                            .placeholder(R.drawable.logo)
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    shop_img.setImageDrawable(resource);
                                }
                            });
                    Glide.with(getBaseContext()).load(URL_Addr.IMG_URL + jsonObject.getString("photo"))
                            .placeholder(R.drawable.logo)
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    product_img.setImageDrawable(resource);
                                }
                            });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyErrorUtil.getVolley(getBaseContext(), error);
            }
        });

        stringRequest.setTag("serverOrderDetailStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so coming back to this screen refreshes the
        // order.
        serverOrderInit();
    }

    // 获取用户的token值
    private String getToken() {
        String token = "";
        sharedPreferences = getSharedPreferences("userInfoSp", MODE_PRIVATE);
        if (sharedPreferences.getString("userToken", "") != null
                && !sharedPreferences.getString("userToken", "").equals("")) {
            token = sharedPreferences.getString("userToken", "");
        }
        return token;
    }
}
