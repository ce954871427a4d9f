/*
 * Shows one product, lets the user book it, favourite its shop, share it, or open a chat with the
 * shop's seller. serverInit loads the product with Volley each time the screen resumes or
 * restarts, and on pull-to-refresh; it fills the text views and adds product fields to the intent
 * bundle that booking passes on. Two requests fetch the seller: getSellerInfo (OkHttp) fills the
 * tomember_* fields, and sellerNmae (Volley) fills sellerAccount. The chat path getToken2 →
 * serverInitUserInfo → signIn reads all of these, so it sees whatever those requests have stored
 * by then. collectStatus holds the favourite state; serverCollectInit, serverCollect and
 * serverDeleteCollect update it, and onClick uses it to choose the request to send.
 */
package com.example.mrluo.spa.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.entity.CollectListUtils;
import com.example.mrluo.spa.fragment.FragmentComment;
import com.example.mrluo.spa.fragment.FragmentGoodsDetail;
import com.example.mrluo.spa.onekeyshare.OnekeyShare;
import com.example.mrluo.spa.utils.DensityUtil;
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情界面
 */

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back,shared_main_img,product_img;
    /**
     * Filled from textIds by index. Code elsewhere uses fixed indices: 0 name, 1 the "number"
     * value, 2 intro (also the share text), 3 cost, 4 pcost.
     */
    private TextView[] textViews = new TextView[5];
    /**
     * The order of these ids must stay in step with the textViews indices used in serverInit and
     * sharedToWeChat.
     */
    private int[] textIds = {R.id.product_name, R.id.product_see,
            R.id.product_intro, R.id.cost, R.id.pcost};

    private ViewPager viewPager_goods_detail;
    /**
     * Built in addFragments and read by GoodsDetailAdapter.getItem. The adapter takes its count
     * from titles, so this array and titles must have the same length.
     */
    private Fragment[] fragments;
    private String[] titles = {"商品详情", "评论"};
    private TabLayout tab_goods_detail;
    private ImageView img_goods_detail;
    private RelativeLayout rl_goods_detail;
    private TextView appointment_now;

    private ImageView img_customer;
    private TextView ask_customer;
    private RelativeLayout rl_customer;

    /**
     * window, layout and the two share rows are only assigned inside setPop.
     */
    private PopupWindow window;
    private View layout = null;
    private RelativeLayout rl_wechat, rl_wechat_moment;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout coordinator_goods;

    /**
     * These three seller fields are written by getSellerInfo's OkHttp callback off the UI thread
     * and read by signIn. Each stays "" until that response is parsed.
     */
    private String tomember_id = "";
    private String tomember_nick = "";
    private String tomavatar = "";

    /**
     * The launching intent's extras. serverInit adds "pname", "cost" and "pphoto" to it, and
     * getToken forwards it to IndentDetailActivity, so the booking screen gets the values from the
     * most recent load.
     */
    private Bundle bundle;
    private String productId = "";
    private String shop_img = "";
    private String shop_title = "";
    private String shopId = "";

    /**
     * Points to the "userInfoSp" preferences and is reassigned by each of getToken, getToken1 and
     * getToken2.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * The "location" preferences; serverCollectInit reads latitude and longitude from them.
     */
    private SharedPreferences sharedPreference = null;
    /**
     * The cached login token. The token methods only overwrite it with a non-empty stored value,
     * so once set it keeps its last value for the life of the activity.
     */
    private String token = "";

    /**
     * account is the logged-in user's "phone" from serverInitUserInfo; sellerAccount is the
     * seller's "phone" from sellerNmae and becomes the chat's "userId".
     */
    private String account = "";
    private String sellerAccount = "";
    private String shopname = "";

    private RequestQueue requestQueue = null;
    /**
     * Shared error reporter for the favourite requests; serverInit builds its own instance.
     */
    private VolleyEerroUtil volleyErrorUtils = new VolleyEerroUtil();

    private Gson gson = null;
    private List<CollectListUtils.CollectListBean> collectList;
    private ImageView collect_shop;
    private TextView collect_num_text;
    /**
     * 0 when no state is known yet or the favourites response was empty, 1 when this shop is not
     * in the list, 2 when it is. onClick sends an add for 0 or 1 and a delete for 2.
     */
    private int collectStatus;
    private PtrClassicFrameLayout classicFrameLayout;
    private TextView title_all;

    /**
     * Product photo path from the last successful serverInit; sharedToWeChat appends it to the
     * image base URL.
     */
    private String imagePath;
    private String[] imageUrl;
    private TextView text_stringUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void bindLayout() {

        // The Volley queue is created here. Every request method adds to it, so none of them can
        // run before this method.
        setContentView(R.layout.activity_good_detail);

        //初始化volley请求队列
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void initViews() {
        // initDatas calls setVisibility on shared_main_img, so these lookups must finish before
        // initDatas runs.
        shared_main_img = ((ImageView) findViewById(R.id.shared_main_img));
        back = ((ImageView) findViewById(R.id.back));
        title_all = ((TextView) findViewById(R.id.title_all));
        collect_shop = ((ImageView) findViewById(R.id.collect_shop));
        product_img = ((ImageView) findViewById(R.id.product_img));
        text_stringUrl = ((TextView) findViewById(R.id.text_stringUrl));
        collect_num_text = ((TextView) findViewById(R.id.collect_num_text));
        appBarLayout = (AppBarLayout) findViewById(R.id.goods_detail_appbar);
        tab_goods_detail = (TabLayout) findViewById(R.id.tab_goods_detail);
        coordinator_goods = (CoordinatorLayout) findViewById(R.id.coordinator_goods);
        viewPager_goods_detail = (ViewPager) findViewById(R.id.viewPager_goods_detail);

        img_goods_detail = (ImageView) findViewById(R.id.img_goods_detail);
        rl_goods_detail = (RelativeLayout) findViewById(R.id.rl_goods_detail);
        appointment_now = ((TextView) findViewById(R.id.appointment_now));

        img_customer = (ImageView) findViewById(R.id.img_customer);
        ask_customer = ((TextView) findViewById(R.id.ask_customer));
        rl_customer = (RelativeLayout) findViewById(R.id.rl_customer);
        classicFrameLayout = ((PtrClassicFrameLayout) findViewById(R.id.classicFrameLayout));

        // Pairs each slot with the id at the same index in textIds.
        for (int i = 0; i < textViews.length; i++) {
            textViews[i] = (TextView) findViewById(textIds[i]);
        }

        // Pull-to-refresh is enabled only while the app bar is fully expanded (offset 0). A
        // downward drag with the bar partly collapsed therefore does not start a refresh.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    classicFrameLayout.setEnabled(true);
                } else {
                    classicFrameLayout.setEnabled(false);
                }
            }
        });
        classicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // serverInit only queues the request. The toast and refreshComplete run at once,
                // before any data arrives; serverInit's own progress dialog covers the real load.
                serverInit();
                ToastUtil.show(getBaseContext(), "已刷新");
                classicFrameLayout.refreshComplete();
            }
        });
    }

    @Override
    protected void initDatas() {

        shared_main_img.setVisibility(android.view.View.VISIBLE);

        // getIntent().getExtras() must not be null here, because every line below dereferences
        // bundle.
        bundle = this.getIntent().getExtras();

        // Each extra is copied only when it is present and non-empty; otherwise the field keeps
        // its "" default. For example, a missing "id" leaves shopId as "", and the seller URLs end
        // in "shopid=".
        if (bundle.getString("productId") != null && !bundle.getString("productId").equals("")) {
            productId = bundle.getString("productId");
            Log.d("pid==", productId);
        }
        if (bundle.getString("shopImg") != null && !bundle.getString("shopImg").equals("")) {
            // Reads the same "shopImg" value again through the intent rather than through bundle.
            shop_img = getIntent().getExtras().getString("shopImg");
        }
        if (bundle.getString("shopTitle") != null && !bundle.getString("shopTitle").equals("")) {
            shop_title = bundle.getString("shopTitle");
        }

        if (bundle.getString("id") != null && !bundle.getString("id").equals("")) {
            shopId = bundle.getString("id");
        }

        // shopId has to be set first, since getSellerInfo and sellerNmae both build their URL from
        // it.
        getSellerInfo();

        // addFragments must come before setTab, because the adapter created there indexes the
        // fragments array.
        addFragments();

        setTab();

        // Must be assigned before serverCollectInit runs, which reads latitude and longitude from
        // it.
        sharedPreference = getSharedPreferences("location", MODE_PRIVATE);

        sellerNmae();
    }

    /**
     * Fetches the shop's owner with OkHttp using a 5-second read timeout. The callbacks run on
     * OkHttp's background thread, so the failure toast is posted to the UI thread. The success
     * path only writes fields and does not touch views.
     */
    private void getSellerInfo() {
        String url = URL_Addr.APP_URL + "app/user/getappuserByshopid?shopid=" + shopId;
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                GoodsDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(GoodsDetailActivity.this, "数据加载失败，请刷新重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can only be read once; the whole string is kept for parsing.
                final String result = response.body().string();
                try {
                    // Fields are assigned in order, so a missing key stops the rest. If
                    // "userphoto" is absent, for example, tomember_id and tomember_nick are set
                    // but tomavatar stays "".
                    JSONObject jsonObject = new JSONObject(result);
                    tomember_id = jsonObject.getString("userId");
                    tomember_nick = jsonObject.getString("name");
                    tomavatar = jsonObject.getString("userphoto");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the user's favourite shops for the token and stored location, then marks this shop's
     * icon. The server returns a bare JSON array, so it is wrapped as "{collectList:[...]}" before
     * Gson maps it onto CollectListUtils.
     */
    private void serverCollectInit() {
        String urlA = URL_Addr.APP_URL + "app/user/getshopcollect?token=";
        String url = urlA + token + "&latitude=" + sharedPreference.getString("latitude", "") + "&longitude=" + sharedPreference.getString("longitude", "");
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // An empty body sets state 0 and leaves the icon as it was.
                        if (s.equals("")) {
                            collectStatus = 0;
                        }
                        // The check reads the token field, which onResume and onRestart fill
                        // through getToken1 before calling this method.
                        if (token != null && !token.equals("") && !s.equals("")) {
                            String outPut = "{collectList:" + s + "}";
                            gson = new Gson();
                            collectList = new ArrayList<CollectListUtils.CollectListBean>();
                            CollectListUtils collectListUtils = gson.fromJson(outPut, CollectListUtils.class);
                            collectList.addAll(collectListUtils.getCollectList());
                            //遍历收藏列表
                            if (collectList.size() == 0) {
                                collect_shop.setImageResource(R.drawable.collect_gray);
                                collectStatus = 1;
                            } else if (collectList.size() > 0) {
                                // Ids are compared as strings against the "id" extra. A match sets
                                // state 2 and breaks; each non-match sets 1. For list ids 3 and 7
                                // with shop "7", i=0 gives gray/1, then i=1 gives selected/2 and
                                // stops. With ids 3 and 5, the state ends at 1.
                                for (int i = 0; i < collectList.size(); i++) {

                                    if (bundle.getString("id").equals("" + collectList.get(i).getId())) {
                                        collect_shop.setImageResource(R.drawable.collect_select);
                                        collectStatus = 2;
                                        break;
                                    } else if (!bundle.getString("id").equals("" + collectList.get(i).getId())) {
                                        collect_shop.setImageResource(R.drawable.collect_gray);
                                        collectStatus = 1;
                                    }
                                }
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyErrorUtils.getVolley(getBaseContext(), volleyError);
            }
        });

        stringRequest.setTag("collectInitStringRequest");
        // 20-second timeout with zero retries; the same policy is used on every Volley request in
        // this class.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    private void addFragments() {
        // Tab 0 shows product detail and tab 1 shows comments, matching the titles order.
        fragments = new Fragment[2];
        fragments[0] = new FragmentGoodsDetail();
        fragments[1] = new FragmentComment();
    }


    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        shared_main_img.setOnClickListener(this);
        img_goods_detail.setOnClickListener(this);
        rl_goods_detail.setOnClickListener(this);
        appointment_now.setOnClickListener(this);
        img_customer.setOnClickListener(this);
        ask_customer.setOnClickListener(this);
        rl_customer.setOnClickListener(this);
        collect_shop.setOnClickListener(this);
    }

    private void setTab() {
        // setupWithViewPager below rebuilds the tab list from the adapter's getPageTitle, so the
        // displayed labels come from titles through the adapter.
        tab_goods_detail.addTab(tab_goods_detail.newTab().setText(titles[0]));
        tab_goods_detail.addTab(tab_goods_detail.newTab().setText(titles[1]));

        viewPager_goods_detail.setAdapter(new GoodsDetailAdapter(getSupportFragmentManager()));
        tab_goods_detail.setupWithViewPager(viewPager_goods_detail);
        // Must run after setupWithViewPager, because it resizes the tab views that call creates.
        refelx(tab_goods_detail);
    }

    /**
     * Narrows each tab so its indicator line is exactly as wide as its label. The work is posted
     * to the TabLayout so it runs after the tabs are attached. It takes the TabLayout's first
     * child as the strip of tab views and reads each tab's private mTextView field by reflection.
     */
    public void refelx(final TabLayout tabLayout) {
        //了解源码得知 线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);

                    // 10dp converted by DensityUtil.dip2px; used as the left and right margin on
                    // every tab.
                    int dp10 = DensityUtil.dip2px(tabLayout.getContext(),10);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性  tab的字数不固定一定用反射取mTextView

                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");

                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        // Padding is cleared so the tab's width equals the label width set below.
                        tabView.setPadding(0, 0, 0, 0);

                        //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                        int width = mTextView.getWidth();

                        // A width of 0 means the label has not been laid out yet. measure(0, 0)
                        // passes UNSPECIFIED specs, so the measured width is the text's natural
                        // width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距,注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Spacing uses margins rather than padding, because padding would widen
                        // the tab view that the indicator is sized from. A 120px label ends up
                        // 120px wide, with dp10 on each side.
                        params.width = width;
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.collect_shop:
                // States 0 and 1 both send an add request; only state 2 sends a delete. The
                // response handlers then move the state to 2 or 1.
                if (collectStatus == 0) {
                    serverCollect();
                }
                if (collectStatus == 1) {
                    serverCollect();
                }
                if (collectStatus == 2) {
                    serverDeleteCollect();
                }
                break;
            // All three customer-service views go through getToken2, which checks login before
            // starting the chat.
            case R.id.rl_customer:
                //在线客服
                getToken2();

                break;
            case R.id.img_customer:
                getToken2();
                break;
            case R.id.ask_customer:
                getToken2();
                break;
            // All three booking views go through getToken, which opens the order screen only for a
            // logged-in user.
            case R.id.rl_goods_detail:
                //立即预约
                getToken();

                break;
            case R.id.img_goods_detail:
                getToken();
                break;
            case R.id.appointment_now:
                getToken();
                break;
            case R.id.shared_main_img:
                sharedToWeChat();
                break;
            case R.id.back:
                Util.back();
                break;
            default:
                break;
        }
    }

    private void sharedToWeChat() {
        Platform.ShareParams sp = new Platform.ShareParams();
        OnekeyShare oks = new OnekeyShare();
        // imagePath is only set after serverInit succeeds, so the shared image depends on a
        // completed load.
        oks.setImageUrl(URL_Addr.IMG_URL + imagePath);
        // The share title, text and link come from the loaded product: title_all, the intro view
        // and a page URL built from productId.
        oks.setTitle(title_all.getText().toString());
        oks.setText(textViews[2].getText().toString());
        oks.setUrl(URL_Addr.APP_URL + "h5/product.html?pdtid=" + productId);

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                ToastUtil.show(GoodsDetailActivity.this, "分享成功");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Share errors are only logged; the user sees a toast only on success.
                Log.d("call==", i + ":" + throwable.getMessage());
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    private void sharedToWeChatMoment() {

    }

    private void serverDeleteCollect() {
        // Uses the same endpoint shape as serverCollect, but removes the shop from favourites. The
        // token comes from getToken1, so it may be a value cached earlier in this activity.
        String url = URL_Addr.APP_URL + "app/user/deleteshopcollect?token=" + getToken1() + "&shopid=" + bundle.getString("id");

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The server's "204" means the token is not accepted, and the user is offered the
                // login screen. "201" means success. Any other reply changes nothing on screen.
                if (s.equals("204")) {
                    //token失效
                    new AlertDialog.Builder(GoodsDetailActivity.this).setTitle("提示").setMessage("你还未登录，是否去登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            IntentUtil.startA(getBaseContext(), LoginActivity.class);
                        }
                    }).setNegativeButton("取消", null).show();
                } else if (s.equals("201")) {
                    ToastUtil.show(getBaseContext(), "取消收藏成功");
                    collect_shop.setImageResource(R.drawable.collect_gray);
                    // Moving to state 1 makes the next tap send an add request.
                    collectStatus = 1;
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyErrorUtils.getVolley(getBaseContext(), volleyError);
            }
        });

        stringRequest.setTag("collectShopStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);

    }

    private void serverCollect() {

        // Adds the shop from the "id" extra to the user's favourites using the cached token.
        String url = URL_Addr.APP_URL + "app/user/postshopcollect?token=" + getToken1() + "&shopid=" + bundle.getString("id");

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s.equals("204")) {
                    //token失效
                    new AlertDialog.Builder(GoodsDetailActivity.this).setTitle("提示").setMessage("你还未登录，是否去登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            IntentUtil.startA(getBaseContext(), LoginActivity.class);
                        }
                    }).setNegativeButton("取消", null).show();
                } else if (s.equals("201")) {
                    ToastUtil.show(getBaseContext(), "店铺收藏成功");
                    collect_shop.setImageResource(R.drawable.collect_select);
                    // Moving to state 2 makes the next tap on the icon send a delete request.
                    collectStatus = 2;
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyErrorUtils.getVolley(getBaseContext(), volleyError);
            }
        });
        // Shares its tag with serverDeleteCollect, so both favourite requests can be cancelled by
        // one tag.
        stringRequest.setTag("collectShopStringRequest");

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    private void setPop() {
        // Builds a full-screen share popup. Tapping the relative_pop_1 area dismisses it.
        layout = View.inflate(getBaseContext(), R.layout.pop_shared, null);

        window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        window.setContentView(layout);

        RelativeLayout relative_pop_1 = (RelativeLayout) layout.findViewById(R.id.relative_pop_1);
        LinearLayout relative_pop = (LinearLayout) layout.findViewById(R.id.relative_pop);
        rl_wechat = (RelativeLayout) layout.findViewById(R.id.rl_wechat);
        rl_wechat_moment = (RelativeLayout) layout.findViewById(R.id.rl_wechat_moment);

        rl_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        rl_wechat_moment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                sharedToWeChatMoment();
            }
        });


        // Alpha 80 out of 255 makes the popup's background mostly transparent.
        relative_pop.getBackground().setAlpha(80);


        window.setTouchable(true);

        window.setOutsideTouchable(true);

        // Shown at the bottom of the window, offset 40px on each axis, using shared_main_img only
        // for its window token.
        window.showAtLocation(shared_main_img, Gravity.BOTTOM, 40, 40);

        relative_pop_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    private void serverInit() {
        // The dialog is dismissed in both the success and error listeners, so it closes however
        // the request ends.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("加载中");
        progressDialog.show();

        String urlA = URL_Addr.APP_URL + "app/user/getproductByid?id=";
        String url = urlA + productId;
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        // Dismissed before parsing, so a JSON error still closes the dialog.
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Glide loads into a SimpleTarget and sets the drawable by hand; the
                            // spa drawable shows until the image is ready.
                            Glide.with(getBaseContext())
                                    .load(URL_Addr.IMG_URL + jsonObject.getString("pphoto"))
                                    .placeholder(R.drawable.spa)
                                    .into(new SimpleTarget<GlideDrawable>() {

                                              @Override
                                              public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                                  product_img.setImageDrawable(resource);
                                              }
                                          }
                                    );

                            title_all.setText(jsonObject.getString("pname"));
                            textViews[0].setText(jsonObject.getString("pname"));
                            textViews[1].setText(jsonObject.getString("number"));
                            textViews[2].setText(jsonObject.getString("intro"));
                            // Prices arrive in hundredths and are divided by 100. A "cost" of
                            // "12800" gives 128.0 and is shown as "¥128.0".
                            textViews[3].setText("¥" + (Double.parseDouble(jsonObject.getString("cost")) / 100.0));
                            textViews[4].setText("¥" + (Double.parseDouble(jsonObject.getString("pcost")) / 100.0));

                            collect_num_text.setText(jsonObject.getString("buynum"));

                            // These values are copied into bundle for the booking screen, so
                            // "cost" includes the "¥" prefix.
                            bundle.putString("pname", textViews[0].getText().toString());
                            bundle.putString("cost", textViews[3].getText().toString());
                            bundle.putString("pphoto", jsonObject.getString("pphoto"));

                            text_stringUrl.setText(jsonObject.getString("pmessage"));
                            imagePath = jsonObject.getString("pphoto");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                VolleyEerroUtil volleyErrorUtils = new VolleyEerroUtil();
                volleyErrorUtils.getVolley(getBaseContext(), volleyError);
            }
        });
        stringRequest.setTag("goodsDetailStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    //已登录则跳转订单详情界面，否则提示登录
    public void getToken() {

        // Any non-empty stored "userToken" counts as logged in.
        sharedPreferences = getSharedPreferences("userInfoSp", Context.MODE_PRIVATE);

        if (sharedPreferences.getString("userToken", "") != null && !sharedPreferences.getString("userToken", "").equals("")) {
            token = sharedPreferences.getString("userToken", "");
            // bundle carries the product fields added by serverInit, so booking sees the last
            // loaded name, price and photo.
            IntentUtil.startA(getBaseContext(), IndentDetailActivity.class, bundle);
        } else {
            new AlertDialog.Builder(GoodsDetailActivity.this).setTitle("提示").setMessage("你还未登录，是否去登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    IntentUtil.startA(getBaseContext(), LoginActivity.class);
                }
            }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * Returns the cached token field. When the stored value is empty, it returns the previous
     * cached value, or "" if none was ever set.
     */
    public String getToken1() {

        sharedPreferences = getSharedPreferences("userInfoSp", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("userToken", "") != null && !sharedPreferences.getString("userToken", "").equals("")) {
            token = sharedPreferences.getString("userToken", "");
        }
        return token;
    }

    /**
     * Same endpoint as getSellerInfo, but through Volley. Only "phone" is kept, as sellerAccount,
     * which signIn passes as the chat "userId".
     */
    private void sellerNmae() {
        String url = URL_Addr.APP_URL + "app/user/getappuserByshopid?shopid=" + shopId;

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            sellerAccount = jsonObject.getString("phone");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged; sellerAccount stays "" and the chat still opens with
                // an empty target.
                Log.d("sss==", "" + volleyError.toString());
            }
        });
        stringRequest.setTag("appuserStringRequest");

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the logged-in user's profile. The "phone" field becomes account, the chat login
     * name.
     */
    private void serverInitUserInfo(String token) {
        String url = URL_Addr.APP_URL + "app/user/getuser?token=" + token;

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            account = jsonObject.getString("phone");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // signIn runs even if parsing failed, in which case account keeps its
                        // previous value (initially "").
                        signIn(s);
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("sss==", "" + volleyError.toString());
            }
        });
        stringRequest.setTag("fragmentMyStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });

        requestQueue.add(stringRequest);
    }

    /**
     * Logs into the EMClient chat service as account with a constant password. On success it
     * stores the profile and opens ConversationActivity with the seller's details.
     */
    private void signIn(final String s) {
        EMClient.getInstance().login(account.trim(), "1", new EMCallBack() {
            @Override
            public void onSuccess() {
                // Loads existing conversations before the chat screen opens.
                EMClient.getInstance().chatManager().loadAllConversations();
                SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    // A name of "1" is replaced by the account. An empty name leaves the stored
                    // "username" as it was, while the intent below gets "".
                    if (jsonObject.getString("name").equals("1")) {
                        editor.putString("username", account);
                    } else if (!jsonObject.getString("name").equals("1") && !jsonObject.getString("name").equals("")) {
                        editor.putString("username", jsonObject.getString("name"));
                    }

                    // A photo of "1" gets a fixed default image URL; any other non-empty value is
                    // resolved against IMG_URL.
                    if (jsonObject.getString("userphoto").equals("1")) {
                        editor.putString("usericon", "http://img5.duitang.com/uploads/item/201507/21/20150721172011_mGYkh.thumb.224_0.jpeg");
                    } else if (!jsonObject.getString("userphoto").equals("1") && !jsonObject.getString("userphoto").equals("")) {
                        editor.putString("usericon", URL_Addr.IMG_URL + jsonObject.getString("userphoto"));
                    }

                    editor.putString("toUserName", shop_title);
                    // The seller avatar uses the same "1" rule as the user's photo, but an empty
                    // value is written as "" rather than skipped.
                    if (tomavatar.equals("1")){
                        editor.putString("tomavatar","http://img5.duitang.com/uploads/item/201507/21/20150721172011_mGYkh.thumb.224_0.jpeg");
                    } else {
                        editor.putString("tomavatar",tomavatar);
                    }

                    Intent intent = new Intent();
                    // "userId" is the seller's phone from sellerNmae, not the OkHttp tomember_id,
                    // which is passed separately below.
                    intent.putExtra("userId", sellerAccount);
                    intent.putExtra("chatType", 1);
                    intent.putExtra("toUserName", shop_title);
                    if (jsonObject.getString("name").equals("1")) {
                        intent.putExtra("username", account);
                    } else {
                        intent.putExtra("username", jsonObject.getString("name"));
                    }
                    intent.putExtra("code", "1");

                    intent.putExtra("tomember_id", tomember_id);
                    intent.putExtra("tomember_nick", tomember_nick);
                    if (tomavatar.equals("1")){
                        intent.putExtra("tomavatar","http://img5.duitang.com/uploads/item/201507/21/20150721172011_mGYkh.thumb.224_0.jpeg");
                    } else {
                        intent.putExtra("tomavatar",tomavatar);
                    }
                    intent.setClass(GoodsDetailActivity.this, ConversationActivity.class);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Committed outside the try, so preference values set before a JSON error are
                // still saved.
                editor.commit();
                Log.d("onSuccess=", "登录成功");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("register==", s.toString());
            }

            @Override
            public void onProgress(int i, String s) {
                Log.d("register=", s.toString());
            }

        });
    }

    /**
     * Starts the seller chat: if logged in, it fetches the user's profile, which leads to signIn
     * and then ConversationActivity; otherwise it offers the login screen.
     */
    public void getToken2() {
        sharedPreferences = getSharedPreferences("userInfoSp", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("userToken", "") != null && !sharedPreferences.getString("userToken", "").equals("")) {
            token = sharedPreferences.getString("userToken", "");
            serverInitUserInfo(token);

        } else {
            new AlertDialog.Builder(GoodsDetailActivity.this).setTitle("提示").setMessage("你还未登录，是否去登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    IntentUtil.startA(getBaseContext(), LoginActivity.class);
                }
            }).setNegativeButton("取消", null).show();
        }
    }

    @Override
    protected void onResume() {

        // Reloads the product on every resume. The favourite state is fetched only when getToken1
        // finds a token.
        serverInit();
        if (!getToken1().equals("")) {
            serverCollectInit();
        }

        super.onResume();
    }

    @Override
    protected void onRestart() {
        // Android follows onRestart with onStart and onResume. On return, both this method and
        // onResume queue these requests, each with its own progress dialog.
        serverInit();
        if (!getToken1().equals("")) {

            serverCollectInit();
        }
        super.onRestart();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Two pages backed by the fragments array. The page count comes from titles.
     */
    class GoodsDetailAdapter extends FragmentPagerAdapter {

        public GoodsDetailAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same preallocated fragment for each position instead of creating one.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles become the tab labels through setupWithViewPager.
            return titles[position];
        }
    }
}
