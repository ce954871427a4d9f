/*
 * Shows an article page in a WebView, with a popup for sharing to WeChat and toggling the
 * article's saved state. bindLayout creates the Volley queue that both requests use, so it must
 * run before initViews. initViews reads the article URL and starts serverInit, which fetches the
 * saved state into collectType, and then initAdvertise configures the WebView and loads the
 * page. The share icon opens setPop, whose label reflects that fetched state. A tap on the collect
 * row posts to the server through serverCollect and rewrites the label from the reply code.
 */
package com.example.mrluo.spa.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.onekeyshare.OnekeyShare;
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.TWebChromeClient;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.youth.banner.loader.ImageLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情界面
 */

public class ActicleDetailActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Filled in parallel with textViewIds, one entry per id.
     */
    private TextView[] textViews = new TextView[1];

    private int[] textViewIds = {R.id.text_title};

    private TextView title, text_collect;

    private ImageView back;

    private ImageView shared_img;

    private RequestQueue requestQueue;

    private View layout = null;

    private PopupWindow window;

    private VolleyEerroUtil volleyErrorUtils = new VolleyEerroUtil();

    private WebChromeClient webChromeClient;

    private WebView advertise_webView;

    private SharedPreferences sharedPreferences;

    private ProgressBar progress_bar_advertise;

    private String url;


    /**
     * Holds the article's "type" value from serverInit. setPop treats "1" as not saved and "2" as
     * saved. Until the reply arrives it stays empty, so the label keeps its layout text.
     */
    private String collectType = "";

    private String artUrl = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_article_web);
        requestQueue = Volley.newRequestQueue(getApplicationContext());

    }

    @Override
    protected void initViews() {
        title = (TextView) findViewById(R.id.title_all);
        back = (ImageView) findViewById(R.id.back);
        shared_img = (ImageView) findViewById(R.id.shared_main_img);
        progress_bar_advertise = (ProgressBar) findViewById(R.id.progress_bar_advertise);
        advertise_webView = (WebView) findViewById(R.id.advertise_webView);

        for (int i = 0; i < textViewIds.length; i++) {
            textViews[i] = (TextView) findViewById(textViewIds[i]);
        }

        // The extra is taken only when it is present and non-empty, so artUrl otherwise stays
        // null.
        if (getIntent().getStringExtra("artUrl") != null && !getIntent().getStringExtra("artUrl").equals("")) {
            artUrl = getIntent().getStringExtra("artUrl");
        }

        serverInit();
        initAdvertise();
    }

    private void initAdvertise() {

        //获得设置属性
        WebSettings settings = advertise_webView.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        //设置在js中能够打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置自适应屏幕，两者合用
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //隐藏webview缩放按钮
        settings.setDisplayZoomControls(false);
        // 允许访问文件
        settings.setAllowFileAccess(true);
        //设置内置的缩放控件,若为false,则该webview不可缩放
        settings.setBuiltInZoomControls(true);
        //支持缩放
        settings.setSupportZoom(true);
        //设置dom缓存存储是否可用
        settings.setDomStorageEnabled(true);
        //缩放
        advertise_webView.setInitialScale(50);

        // setMixedContentMode exists only from API 21, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Every branch below sets a scale, replacing the 50 set above. For example, a width of
        // 1080 px exceeds 1070 and gets 165, while 720 px falls in the above-700 band and gets
        // 110.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        if (screenWidth > 1440) {
            advertise_webView.setInitialScale(200);
        } else if (screenWidth > 1070) {
            advertise_webView.setInitialScale(165);
        }else if(screenWidth > 800){
            advertise_webView.setInitialScale(122);
        }else if(screenWidth > 700){
            advertise_webView.setInitialScale(110);
        }else {
            advertise_webView.setInitialScale(100);
        }

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Densities of 240, DENSITY_XHIGH (320) and DENSITY_TV (213) zoom FAR, 160 zooms MEDIUM
        // and 120 zooms CLOSE. Any other value, such as 480, also falls back to MEDIUM.
        int mDensity = metric.densityDpi;
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {            //单独处理240的状况
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {    //其余密度使用中等缩放
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        advertise_webView.loadUrl(artUrl);
        advertise_webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress_bar_advertise.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress_bar_advertise.setVisibility(View.GONE);
            }

            // Returning false lets this WebView load tapped links itself instead of handing them
            // to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return false;
            }

            // Cancelling means a page with a certificate error is not loaded at all.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        advertise_webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progress_bar_advertise.setProgress(newProgress);
            }
        });

        advertise_webView.setWebChromeClient(new TWebChromeClient(new WebChromeClient()) {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                super.openFileChooser(uploadFile);
                uploadFile.onReceiveValue(null);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                super.openFileChooser(uploadFile, acceptType, capture);
                openFileChooser(uploadFile);
            }

        });
    }

    /**
     * Fetches the article by the "id" extra, with a fixed status of 2. getToken returns null when
     * no token is saved, and string concatenation then puts the text "null" into the query.
     */
    private void serverInit() {

        if (getIntent().getStringExtra("id") != null && !getIntent().getStringExtra("id").equals("")) {
            url = URL_Addr.APP_URL + "app/user/getarticleByid?id=" + getIntent().getStringExtra("id") + "&token=" + getToken() + "&status=" + 2;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A reply without a "type" key throws JSONException, which is caught here, so
                    // collectType keeps its previous value.
                    collectType = jsonObject.getString("type");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                volleyErrorUtils.getVolley(getBaseContext(), volleyError);
            }
        });
        // The tag lets the queue find this request by name, for example with cancelAll.
        stringRequest.setTag("articleDetailStringRequest");
        // Sets a 20-second timeout with zero retries and a backoff multiplier of 1.0. The override
        // makes getCurrentRetryCount always report 1 to whatever asks.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }


    @Override
    protected void initDatas() {
        title.setText("文章详情");
        shared_img.setImageResource(R.drawable.menu);
        shared_img.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        shared_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow and the share icon register this listener.
        switch (view.getId()) {
            case R.id.back:
                Util.back();
                break;
            case R.id.shared_main_img:
                setPop();
                break;
            default:
                break;
        }
    }


    /**
     * 弹出分享的
     */
    private void setPop() {

        // Parallel to relativeIds: index 0 is the WeChat share row and index 1 is the collect row.
        RelativeLayout[] relatives = new RelativeLayout[2];

        int[] relativeIds = {R.id.rl_vx, R.id.rl_collect};

        // A new layout and popup are built on every tap. The window and text_collect fields then
        // point at the latest ones, which serverCollect's reply updates.
        layout = View.inflate(getBaseContext(), R.layout.pop_shared_1, null);

        window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        window.setContentView(layout);

        text_collect = (TextView) layout.findViewById(R.id.text_collect);

        for (int i = 0; i < relatives.length; i++) {
            relatives[i] = (RelativeLayout) layout.findViewById(relativeIds[i]);
        }

        // Any value other than "1" or "2", including the initial empty string, leaves the label as
        // inflated.
        if (collectType.equals("1")) {
            text_collect.setText("未收藏");
        } else if (collectType.equals("2")) {
            text_collect.setText("已收藏");
        }

        // The popup is dismissed before sharing, so the share sheet is not covered by it.
        relatives[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                sharedToWeChat();
            }
        });

        // The popup stays open here, so the label change made by serverCollect's reply can be
        // seen.
        relatives[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serverCollect();
            }
        });

        RelativeLayout relative_pop_1 = (RelativeLayout) layout.findViewById(R.id.relative_pop_1);

        LinearLayout relative_pop = (LinearLayout) layout.findViewById(R.id.relative_pop);

        relative_pop.setBackgroundColor(getResources().getColor(R.color.article_pop));

        window.setTouchable(true);

        window.setOutsideTouchable(true);

        // The popup is MATCH_PARENT in both directions and is placed at the bottom with 40 px
        // offsets.
        window.showAtLocation(shared_img, Gravity.BOTTOM, 40, 40);

        // A tap on relative_pop_1 closes the popup.
        relative_pop_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

    }


    /**
     * 请求服务器收藏
     */
    private void serverCollect() {

        // Sends the same "id" extra as wid, with status 2. The server's reply code tells the app
        // whether the article is now saved or unsaved.
        String url = URL_Addr.APP_URL + "app/user/postarticleCollect?token=" + getToken() + "&wid=" + getIntent().getStringExtra("id") + "&status=" + 2;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                // "204" means no login and offers a jump to LoginActivity, "201" means saved and
                // "202" means unsaved. Any other reply changes nothing.
                if (s.equals("204")) {
                    new AlertDialog.Builder(ActicleDetailActivity.this).setTitle("提示").setMessage("你还未登录，是否去登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            IntentUtil.startA(getBaseContext(), LoginActivity.class);

                        }
                    }).setNegativeButton("取消", null).show();
                } else if (s.equals("201")) {
                    text_collect.setText("已收藏");
                    ToastUtil.show(getBaseContext(), "收藏成功");
                } else if (s.equals("202")) {
                    text_collect.setText("未收藏");
                    ToastUtil.show(getBaseContext(), "取消收藏成功");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                volleyErrorUtils.getVolley(getBaseContext(), volleyError);
            }
        });

        stringRequest.setTag("addCollectStringRequest");
        // Same 20-second, no-retry policy as serverInit.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);


    }


    /**
     * 分享到微信
     */
    private void sharedToWeChat() {
        // Shares fixed product text and links rather than the current article. Success shows a
        // toast, an error is only logged, and a cancel does nothing.
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("我的小美");

        oks.setText("我的小美,专做美容资询" + URL_Addr.APP_URL + "h5/product.html?pdtid=231");

        oks.setTitleUrl(URL_Addr.APP_URL + "h5/product.html?pdtid=231");

        oks.setSite("");

        oks.setSiteUrl(URL_Addr.APP_URL + "h5/product.html?pdtid=231");

        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.show(ActicleDetailActivity.this, "分享成功");

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

                Log.d("call==", i + ":" + throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });

        oks.show(this);
    }

    /**
     * Banner image loader that treats the given object as a URL string and loads it with Glide.
     */
    private class MyLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object o, ImageView imageView) {
            Glide.with(getBaseContext()).load((String) o).into(imageView);

        }
    }

    /**
     * Reads the token from the "userInfoSp" preferences on every call. It returns null when the
     * value is missing or empty, and it also stores the preferences object in the
     * sharedPreferences field.
     */
    public String getToken() {
        String token = null;
        sharedPreferences = getSharedPreferences("userInfoSp", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("userToken", "") != null && !sharedPreferences.getString("userToken", "").equals("")) {
            token = sharedPreferences.getString("userToken", "");
        }

        return token;
    }

}
