/*
 * Shows one order's details to a seller. The order id and a display type come from the launching
 * Intent. Each onResume sends a Volley GET for that id, and its JSON reply fills ten text views by
 * index and loads the shop and product pictures through Glide. A "ywc" type hides the
 * ll_seller_order_detail section. Network errors are handed to VolleyEerroUtil, and a key missing
 * from the reply stops the filling at that key.
 */
package com.example.mrluo.spa.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SellerOrderDetailActivity extends BaseActivity {

    private TextView title;
    private ImageView back;
    private ImageView shop_img;
    private ImageView product_img;

    private LinearLayout ll_seller_order_detail;

    /**
     * Filled in initViews from textViewIds, so slot i holds the view whose id is textViewIds[i].
     * Both arrays must keep the same length and order as the indices used in onResponse.
     */
    private  TextView[] textViews=new TextView[10];

    private  int[] textViewIds=new int[]{R.id.shop_name,R.id.product_name,R.id.price,R.id.sum_text,R.id.zcose_text,
            R.id.orderId_text,R.id.date_text,R.id.appointment_time_text,R.id.name_text,R.id.phone_text};

    private SharedPreferences sharedPreferences =null;

    private Date date=null;
    /**
     * Parses the server's created field, which uses an English month name, a 12-hour clock and an
     * AM/PM marker. simpleDateFormat then writes the parsed Date back out as yyyy-MM-dd HH:mm:ss
     * for display.
     */
    private  SimpleDateFormat simpleDateFormat3 =new SimpleDateFormat("MMM d, yyyy h:m:s a", Locale.ENGLISH);
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private RequestQueue requestQueue=null;
    private VolleyEerroUtil volleyErrorUtil=new VolleyEerroUtil();

    /**
     * Stays empty when the Intent has no non-empty "id" extra; the request is then sent with an
     * empty id parameter.
     */
    private String orderId="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    protected void initViews() {
        // serverOrderInit adds its request to this queue, so the queue has to be created before
        // the first onResume.
        requestQueue= Volley.newRequestQueue(getApplicationContext());

        title= (TextView) findViewById(R.id.title_all);
        back= (ImageView) findViewById(R.id.back);
        shop_img= (ImageView) findViewById(R.id.shop_img);
        product_img= (ImageView) findViewById(R.id.product_img);

        ll_seller_order_detail= (LinearLayout) findViewById(R.id.ll_seller_order_detail);

        for (int i = 0; i <textViews.length ; i++) {
            textViews[i]= (TextView) findViewById(textViewIds[i]);
        }

        if (getIntent().getStringExtra("id")!=null&&!getIntent().getStringExtra("id").equals("")){
            orderId=getIntent().getStringExtra("id");
        }

        // Only the exact value "ywc" hides the section; any other type, or none, leaves it
        // visible.
        if (getIntent().getStringExtra("type")!=null&&!getIntent().getStringExtra("type").equals("")){
            if (getIntent().getStringExtra("type").toString().equals("ywc")){
                ll_seller_order_detail.setVisibility(View.GONE);
            }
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
            public void onClick(View v) {
                Util.back();
            }
        });
    }



    private void serverOrderInit(){

        // The id is appended as it is, without URL encoding.
        String url=URL_Addr.APP_URL + "app/user/getjmorderByid?id="+orderId;

        StringRequest stringRequest=new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject jsonObject=new JSONObject(s);

                    textViews[0].setText(jsonObject.getString("shopname"));
                    textViews[1].setText(jsonObject.getString("name"));
                    // Amounts arrive as strings in hundredths and are divided by 100 as doubles.
                    // "12800" displays as ¥128.0 and "1999" as ¥19.99.
                    textViews[2].setText("¥"+Double.parseDouble(jsonObject.getString("cose"))/100);
                    // The number field is shown as a head count, so "3" becomes 共3人.
                    textViews[3].setText("共"+jsonObject.getString("number")+"人");
                    textViews[4].setText("¥"+Double.parseDouble(jsonObject.getString("zcose"))/100);
                    textViews[5].setText(jsonObject.getString("orderno"));
                    textViews[6].setText(jsonObject.getString("time"));

                    // If parsing fails here, only textViews[7] is left unchanged; the remaining
                    // text and both images are still set.
                    try {
                        date=simpleDateFormat3.parse(jsonObject.getString("created"));
                        textViews[7].setText(simpleDateFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    textViews[8].setText(jsonObject.getString("username"));
                    textViews[9].setText(jsonObject.getString("phone"));

                    // The logo drawable shows while the image loads, and the drawable is set by
                    // hand in a SimpleTarget. Image paths from the reply are appended to
                    // URL_Addr.IMG_URL.
                    Glide.with(getBaseContext()).load(URL_Addr.IMG_URL+jsonObject.getString("shopphoto"))
                            .placeholder(R.drawable.logo)
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    shop_img.setImageDrawable(resource);
                                }
                            });

                    Glide.with(getBaseContext()).load(URL_Addr.IMG_URL+jsonObject.getString("photo"))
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
            public void onErrorResponse(VolleyError volleyError) {
                volleyErrorUtil.getVolley(getBaseContext(),volleyError);
            }
        });

        stringRequest.setTag("serverOrderDetailStringRequest");
        // Sets a 20-second timeout with zero retries; getCurrentRetryCount is overridden to report
        // 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT){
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
        // Refetches whenever the screen returns to the foreground, so the details are reloaded
        // each time.
        serverOrderInit();
    }

    /**
     * Reads userToken from the private "userInfoSp" preferences and returns "" when it is absent
     * or empty.
     */
    private String getToken() {
        String token = "";
        sharedPreferences = getSharedPreferences("userInfoSp", MODE_PRIVATE);
        if (sharedPreferences.getString("userToken", "") != null&&!sharedPreferences.getString("userToken", "").equals("")) {
            token = sharedPreferences.getString("userToken", "");
        }
        return token;
    }
}
