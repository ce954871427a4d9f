/*
 * Startup screen that fetches guide photos from the server, shows the first one as the background,
 * and then decides which screen comes next. The Volley request built in serverInit carries the
 * logic. Its success listener parses the photo list and loads the image with Glide. It then reads
 * a first-run flag from shared preferences and, 2000 ms later, starts GuideActivity on the first
 * run. On later runs it starts SellerMainActivity when a seller token is stored and MainActivity
 * otherwise. The navigation runs from that success listener, which the error listener also calls
 * with no photos, so it begins once the server answers or fails.
 */
package com.example.mrluo.spa.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.ImageView;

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
import com.example.mrluo.spa.entity.GuidePhotoUtils;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;

/*
* 项目的启动Activity
* 判断用户第一次使用应用，则跳转到引导页面，否则跳转到主界面
* 初始化环信的参数
* */


public class StartPageActivity extends BaseActivity implements Thread.UncaughtExceptionHandler {
    private ImageView img_guide;

    //-------volley----------
    private RequestQueue requestQueue = null;
    private StringRequest stringRequest = null;
    private VolleyEerroUtil volleyEerroUtil = new VolleyEerroUtil();
    private SharedPreferences sharedPreferences = null;
    //----解析json----------
    private Gson gson;
    private List<GuidePhotoUtils.GuidePhotoListBean> guidePhotoList;
    /**
     * Shared between the success listener and its delayed Runnables: it is assigned first and read
     * when the Runnable runs 2000 ms later.
     */
    private Intent intent;
    private SharedPreferences sharedPreferences1 = null;
    private SharedPreferences.Editor editor = null;
    /**
     * Used by notFirst and isFirst; the success listener in serverInit posts through fresh Handler
     * instances instead.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_start_page);
        // The queue is created here, so serverInit, which adds to it from initViews, needs
        // bindLayout to have run first.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void initViews() {
        img_guide = (ImageView) findViewById(R.id.img_guide);
        //环信初始化
        EMClient.getInstance().chatManager().loadAllConversations();
        serverInit();


    }

    @Override
    protected void initDatas() {


    }

    @Override
    protected void initListener() {


    }

    //-------------------------------背景图片广告--------------------------
    private void serverInit() {
        String url = URL_Addr.APP_URL + "app/user/getguidephoto";
        final Response.Listener<String> answer = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is wrapped as the value of a guidePhotoList field so Gson can
                        // map a top-level array onto GuidePhotoUtils; a body "[...]" becomes
                        // "{guidePhotoList:[...]}". Gson's fromJson reads leniently, so the
                        // unquoted key is accepted.
                        String outPut = "{guidePhotoList:" + response + "}";
                        gson = new Gson();
                        guidePhotoList = new ArrayList<GuidePhotoUtils.GuidePhotoListBean>();
                        GuidePhotoUtils photoUtils = gson.fromJson(outPut, GuidePhotoUtils.class);

                        guidePhotoList.addAll(photoUtils.getGuidePhotoList());

                        // Only the first photo is used, its path appended to the server root; with
                        // no photo the splash keeps the spa drawable, which also shows until the
                        // download finishes.
                        if (!guidePhotoList.isEmpty()) {
                            Glide.with(getBaseContext()).load(URL_Addr.IMG_URL + guidePhotoList.get(0).getPhoto())
                                    .dontAnimate()
                                    .placeholder(R.drawable.spa)
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            img_guide.setImageDrawable(resource);
                                        }
                                    });
                        }
                        // 用户第一次进入的判断
                        sharedPreferences = getSharedPreferences("com.example.spaapp", Context.MODE_PRIVATE);
                        Boolean user_first = sharedPreferences.getBoolean("First", true);
                        if (user_first) {//第一次
                            // The flag is cleared before the delayed jump, so every later launch
                            // takes the else branch even if the guide screen is never finished.
                            sharedPreferences.edit().putBoolean("First", false).commit();
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    //转去引导页面
                                    intent = new Intent(StartPageActivity.this, GuideActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, 2000);
                        } else {
                            //不是第一次使用应用
                            sharedPreferences1 = getSharedPreferences("sellerInfoSp", MODE_PRIVATE);
                            // A non-empty sellerToken in the sellerInfoSp preferences picks the
                            // seller home; a missing or empty one picks MainActivity.
                            if (!sharedPreferences1.getString("sellerToken", "").equals("")) {
                                intent = new Intent(StartPageActivity.this, SellerMainActivity.class);
                            } else if (sharedPreferences1.getString("sellerToken", "").equals("")) {
                                intent = new Intent(StartPageActivity.this, MainActivity.class);
                            } else {
                                intent = new Intent(StartPageActivity.this, MainActivity.class);
                            }
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    startActivity(intent);
                                    finish();
                                }
                            }, 2000);

                        }

                    }
                };
        stringRequest = new StringRequest(Request.Method.GET, url, answer, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyEerroUtil.getVolley(getBaseContext(), error);
                // Without the photos the app still goes on, as with an empty list.
                answer.onResponse("[]");
            }
        });
        stringRequest.setTag("guideStringRequest");
        // 20000 ms timeout, no retries and a backoff multiplier of 1.0; the override makes
        // getCurrentRetryCount report 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
//        如果20秒没有响应则算超时。
//        0次数表示超时后不重新发送。
        requestQueue.add(stringRequest);
    }

    private void notFirst(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        },2000);
    }

    // 第一次进入应用
    private void isFirst(){
        // Posts a delayed start of GuideActivity on the shared handler after 2000 ms without
        // finishing this activity, unlike the first-run branch in serverInit.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //转去引导页面
                intent = new Intent(StartPageActivity.this, GuideActivity.class);
                startActivity(intent);
            }
        }, 2000);
    }



    /**
     * Always returns null.
     */
    public String getToken() {
        return null;
    }


    // 异常退出
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.i("tag==", "截获到forceclose，异常原因为：\n" + ex.toString() + "  Thread:" + thread.getId());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
