/*
 * Works in two modes chosen by the "code" extra. With "dfw", it fetches an existing order by
 * orderId, fills the eight detail views and offers cancellation, which returns the "position"
 * extra to the caller with result code 2. Otherwise it builds a new order from the product extras:
 * the price text becomes a cent amount, and the user sets a head count and a date and time.
 * Submitting posts the order; an order-number reply opens PayDetailActivity with that number and
 * the displayed total. Both network calls share one Volley queue made in bindLayout.
 */
package com.example.mrluo.spa.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 订单：从商品预约时选择人数和时间并提交订单；从待服务列表(code=dfw)打开时显示订单，可取消
 */
public class IndentDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back, product_img;
    private TextView title, product_name, price;
    private TextView reduce_number, number_text, add_number, time_text, total_text, submit_order, cancel_order;
    private LinearLayout ll_product, ll, ll_time, ll_wait_service, ll_order_detail;
    /**
     * Filled by index from textViewIds, and serverOrderInit writes to fixed indices 0 to 7, so the
     * two arrays and those indices must change together.
     */
    private TextView[] textViews = new TextView[8];
    private int[] textViewIds = {
            R.id.shop_name,             // 商家
            R.id.sum_text,              // 人数
            R.id.zcose_text,            // 总价
            R.id.orderId_text,          // 订单号
            R.id.appointment_time_text, // 预约时间
            R.id.date_text,             // 下单时间
            R.id.name_text,             // 预约人
            R.id.phone_text             // 手机
    };
    private Bundle bundle;
    /**
     * Head count for a new order; the minus button stops at 1 and the plus button has no upper
     * limit.
     */
    private int number = 1;
    // 单价，单位分
    private long cost;
    /**
     * Stays empty until both pickers finish, and submit refuses to send while it is empty. Once
     * set, it holds the year, a two-digit month and day, then a 24-hour hour and minute.
     */
    private String time = "";
    /**
     * Parses the server's "created" text, which uses English month abbreviations and an AM/PM
     * marker; the fixed English locale lets it parse whatever language the device uses.
     */
    private SimpleDateFormat createdFormat = new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
    /**
     * Reformats the parsed creation time as a numeric 24-hour timestamp for the order-date field.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Created in bindLayout and shared by both requests on this screen.
     */
    private RequestQueue requestQueue = null;
    private VolleyEerroUtil volleyErrorUtil = new VolleyEerroUtil();

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_indent_detail);
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void initViews() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title_all);
        product_img = (ImageView) findViewById(R.id.product_img);
        product_name = (TextView) findViewById(R.id.product_name);
        price = (TextView) findViewById(R.id.price);
        reduce_number = (TextView) findViewById(R.id.reduce_number);
        number_text = (TextView) findViewById(R.id.number_text);
        add_number = (TextView) findViewById(R.id.add_number);
        time_text = (TextView) findViewById(R.id.time_text);
        total_text = (TextView) findViewById(R.id.total_text);
        submit_order = (TextView) findViewById(R.id.submit_order);
        cancel_order = (TextView) findViewById(R.id.cancel_order);
        ll_product = (LinearLayout) findViewById(R.id.ll_product);
        ll = (LinearLayout) findViewById(R.id.ll);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        ll_wait_service = (LinearLayout) findViewById(R.id.ll_wait_service);
        ll_order_detail = (LinearLayout) findViewById(R.id.ll_order_detail);
        for (int i = 0; i < textViews.length; i++) {
            textViews[i] = (TextView) findViewById(textViewIds[i]);
        }
    }

    @Override
    protected void initDatas() {
        // The extras must exist; a missing or different "code" falls through to the new-order
        // branch, because "dfw".equals(null) is false.
        bundle = getIntent().getExtras();
        ll_product.setVisibility(View.VISIBLE);
        if ("dfw".equals(bundle.getString("code"))) {
            title.setText("订单详情");
            ll.setVisibility(View.GONE);
            ll_wait_service.setVisibility(View.VISIBLE);
            ll_order_detail.setVisibility(View.VISIBLE);
            // In this mode cost stays 0 and showNumber is never called; the price and totals come
            // straight from the fetched order.
            serverOrderInit();
        } else {
            title.setText("确认订单");
            showProductImage(bundle.getString("pphoto"));
            product_name.setText(bundle.getString("pname"));
            price.setText(bundle.getString("cost"));
            // cost是显示文字，如"¥19.99"
            cost = Math.round(Double.parseDouble(bundle.getString("cost").replace("¥", "")) * 100);
            showNumber();
        }
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        reduce_number.setOnClickListener(this);
        add_number.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        submit_order.setOnClickListener(this);
        cancel_order.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Util.back();
                break;
            case R.id.reduce_number:
                if (number > 1) {
                    number--;
                    showNumber();
                }
                break;
            case R.id.add_number:
                number++;
                showNumber();
                break;
            case R.id.ll_time:
                chooseTime();
                break;
            case R.id.submit_order:
                // An unset time blocks the request here, so serverSubmitOrder only ever receives a
                // chosen date and time.
                if (time.equals("")) {
                    ToastUtil.show(this, "请选择预约时间");
                } else {
                    serverSubmitOrder();
                }
                break;
            case R.id.cancel_order:
                // Cancelling sends no request; it returns result code 2 with the list position
                // taken from the extras, and whatever receives that result does the rest.
                Intent intent = new Intent();
                intent.putExtra("position", bundle.getString("position"));
                setResult(2, intent);
                finish();
                break;
        }
    }

    /**
     * Works in whole cents and divides only for display: 1999 cents × 3 = 5997, shown as "¥59.97".
     * An amount of 1990 × 1 shows "¥19.9", because the double prints without a trailing zero. The
     * submit request later passes this same text on to the pay screen.
     */
    private void showNumber() {
        number_text.setText("" + number);
        total_text.setText("¥" + cost * number / 100.0);
    }

    // 先选日期再选时间
    private void chooseTime() {
        // The current moment supplies the pickers' starting values and the earliest date that can
        // be chosen.
        Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                new TimePickerDialog(IndentDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                        // DatePicker months start at 0, hence month + 1; with zero padding, month
                        // 2, day 7 and 9:05 come out as "-02-07 09:05".
                        time = String.format(Locale.CHINA, "%d-%02d-%02d %02d:%02d", year, month + 1, day, hourOfDay, minuteOfHour);
                        time_text.setText(time);
                    }
                }, hour, minute, true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Only the date has a lower bound; the time dialog accepts any hour and minute.
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    private void showProductImage(String path) {
        // The server path is relative and gets IMG_URL put in front. The spa drawable shows until
        // the image arrives, and the SimpleTarget then sets it on product_img.
        Glide.with(getBaseContext()).load(URL_Addr.IMG_URL + path)
                .placeholder(R.drawable.spa)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        product_img.setImageDrawable(resource);
                    }
                });
    }

    /***
     提交订单，成功时返回订单号
     */
    private void serverSubmitOrder() {
        // The total is read from its displayed text before the request, so PayDetailActivity
        // receives exactly what the user saw, such as "¥59.97".
        final String zcose = total_text.getText().toString();
        // Only time is URL-encoded, because it holds a space and colons; the token is "" when none
        // is stored.
        String url = URL_Addr.APP_URL + "app/user/postorder?token=" + getToken() + "&shopid=" + bundle.getString("id")
                + "&pid=" + bundle.getString("pid") + "&number=" + number + "&time=" + Uri.encode(time);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply body is plain text: "204" means not logged in, "500" means a server
                // error, and anything else is taken as the new order number.
                if (s.equals("204")) {
                    new AlertDialog.Builder(IndentDetailActivity.this).setTitle("提示").setMessage("当前未登录，是否去登录")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    IntentUtil.startA(IndentDetailActivity.this, LoginActivity.class);
                                }
                            }).setNegativeButton("取消", null).show();
                } else if (s.equals("500")) {
                    ToastUtil.show(IndentDetailActivity.this, "服务器错误，请稍后重试");
                } else {
                    Bundle payBundle = new Bundle();
                    payBundle.putString("orderno", s);
                    payBundle.putString("zcose", zcose);
                    IntentUtil.startA(IndentDetailActivity.this, PayDetailActivity.class, payBundle);
                    // Closing this screen means that going back from payment does not return to
                    // the form that was already submitted.
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyErrorUtil.getVolley(getBaseContext(), volleyError);
            }
        });
        stringRequest.setTag("submitOrderStringRequest");
        // A 20-second timeout with zero retries, so a slow POST is not sent a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    /***
     根据订单id获取订单
     */
    private void serverOrderInit() {
        // A GET by the orderId extra; no token is sent.
        String url = URL_Addr.APP_URL + "app/user/getjmorderByid?id=" + bundle.getString("orderId");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    textViews[0].setText(jsonObject.getString("shopname"));
                    product_name.setText(jsonObject.getString("name"));
                    // Money fields are in cents: a "cose" of "1990" shows as "¥19.9", and "zcose"
                    // below is handled the same way.
                    price.setText("¥" + Double.parseDouble(jsonObject.getString("cose")) / 100);
                    textViews[1].setText("共" + jsonObject.getString("number") + "人");
                    textViews[2].setText("¥" + Double.parseDouble(jsonObject.getString("zcose")) / 100);
                    textViews[3].setText(jsonObject.getString("orderno"));
                    textViews[4].setText(jsonObject.getString("time"));
                    // The inner catch means a creation time that fails to parse leaves only the
                    // order-date field unset; the remaining fields and the photo still load.
                    try {
                        textViews[5].setText(simpleDateFormat.format(createdFormat.parse(jsonObject.getString("created"))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    textViews[6].setText(jsonObject.getString("username"));
                    textViews[7].setText(jsonObject.getString("phone"));
                    showProductImage(jsonObject.getString("photo"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyErrorUtil.getVolley(getBaseContext(), volleyError);
            }
        });
        stringRequest.setTag("indentDetailStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Returns "" when no token is saved, and that empty value is then sent in the order URL.
     */
    public String getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("userInfoSp", MODE_PRIVATE);
        return sharedPreferences.getString("userToken", "");
    }
}
