/*
 * Builds a home screen with a collapsing header, an ad banner, four category tiles, a map that
 * follows the device position, and a three-tab pager of goods lists. onCreateView inflates the
 * layout and creates the Volley queue, then initControls binds the views. On API 23 and up it runs
 * the runtime location-permission flow in showPermission; on older versions it starts location
 * directly. Each onResume fetches categories and ads from the server and restarts the location
 * client. The first fix centers the map and builds the tabs, and every fix updates the latitude
 * and longitude strings that the search and category screens receive. onPause and onStop stop
 * location, and onDestroy cancels the two tagged requests.
 */
package com.example.mrluo.spa.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.entity.AdvertiseUtils;
import com.example.mrluo.spa.entity.ClassifyListUtil;
import com.example.mrluo.spa.entity.ShopListUtils;
import com.example.mrluo.spa.runtimepermissions.PermissionsManager;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.view.SubPtrFrameLayout;
import com.example.mrluo.spa.views.AdvertiseActivity;
import com.example.mrluo.spa.views.ClassifyActivity;
import com.example.mrluo.spa.views.LoginActivity;
import com.example.mrluo.spa.views.SearchActivity;
import com.example.mrluo.spa.views.ServiceRecordActivity;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that the category tiles, the two record shortcuts and the
 * permission retry label all route through the single onClick switch below.
 */
public class FragmentMain extends Fragment implements View.OnClickListener {

    public CollapsingToolbarLayout collapsing_tool_bar;
    private EditText edit_search;
    private ImageView img_record;
    private TextView city_location, pay_record;
    private Banner banner_main;
    private MapView map_view;
    public AppBarLayout appBarLayout;
    private SubPtrFrameLayout ptrClassicFrameLayout;
    /**
     * The three view arrays are filled index by index from the id arrays beside them, so each id
     * array must be at least as long as its view array. relativeLayouts[4] is the permission
     * prompt panel.
     */
    private RelativeLayout[] relativeLayouts = new RelativeLayout[5];
    private int[] relativeIds = {R.id.jianjing_classify, R.id.gandan_classify, R.id.yanhu_classify, R.id.mianhu_classify, R.id.relative_permission};
    /**
     * Slots 0 to 3 hold category names written by serverClassifyInit. Slot 4 is the
     * get_permission_agin label, which reruns showPermission when tapped and is hidden on the
     * paths where location services are off.
     */
    private TextView[] textViews = new TextView[5];
    private int[] textViewIds = {R.id.text_jianjing, R.id.text_gandan, R.id.text_yanhu, R.id.text_mianhu, R.id.get_permission_agin};
    /**
     * Four category icons; image slot i shows the photo of server category i.
     */
    private ImageView[] imageViews = new ImageView[4];
    private int[] imageIds = {R.id.img_classify1, R.id.img_classify2, R.id.img_classify3, R.id.img_classify4};
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TextView text_permission;
    /**
     * Filled only by addTab and read by FragmentPagerAdapterMain, so the pager's page count equals
     * this list's size.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    private BaiduMap baiduMap = null;
    private MapStatusUpdate mapStatusUpdate;
    private LocationClient locationClient;
    private MyLocationListener myLocationListener;
    private MyLocationConfiguration.LocationMode locationMode = MyLocationConfiguration.LocationMode.NORMAL;
    private LatLng latlng;
    /**
     * Set to false on the first location callback and never set back to true in this class. As a
     * result, map centering and addTab run at most once per instance of this fragment.
     */
    private volatile boolean isFirstLocation = true;
    /**
     * Stay empty strings until the first fix arrives, so a search or category launched earlier
     * passes empty coordinates.
     */
    private String latitude = "", longitude = "";
    private final static int BAIDU_READ_PHONE_STATE = 100;
    private RequestQueue requestQueue = null;//创建volley请求队列
    private Gson gson = null;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;
    private List<ClassifyListUtil.ClassifyListBean> classifyList;
    private List<AdvertiseUtils.AdvertiseListBean> adList;
    private List<String> imgUrlList;
    private VolleyEerroUtil volleyRErrorUtil = new VolleyEerroUtil();
    public List<ShopListUtils.ShopListBean> shopList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs before the layout is inflated because fragment_main contains a MapView, and the map
        // SDK must be initialized before a MapView is created.
        SDKInitializer.initialize(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Built from the application context, so the queue does not hold a reference to the
        // activity. onDestroy uses this same queue to cancel by tag.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        initControls(view);
        return view;
    }

    /**
     * Binds all views, sets up the map, then takes one of two startup paths: the permission check
     * on API 23 and up, or a direct location start below it. After that it installs the app-bar
     * and pull-to-refresh listeners, then the click listeners.
     */
    private void initControls(View view) {
        mTabLayout = (TabLayout) view.findViewById(R.id.mTablayout);
        mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appBar_layout_main);
        ptrClassicFrameLayout = (SubPtrFrameLayout) view.findViewById(R.id.classicFrameLayout);
        collapsing_tool_bar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_tool_bar);
        edit_search = (EditText) view.findViewById(R.id.edit_search);
        city_location = (TextView) view.findViewById(R.id.city_location);
        img_record = (ImageView) view.findViewById(R.id.img_record);
        pay_record = (TextView) view.findViewById(R.id.pay_record);
        map_view = (MapView) view.findViewById(R.id.map_view);
        text_permission = (TextView) view.findViewById(R.id.text_permission);
        banner_main = (Banner) view.findViewById(R.id.banner_main);

        //初始化RelativeLayout
        for (int i = 0; i < relativeLayouts.length; i++) {
            relativeLayouts[i] = (RelativeLayout) view.findViewById(relativeIds[i]);
            relativeLayouts[i].setOnClickListener(this);
        }
        //初始化TextView
        for (int j = 0; j < textViews.length; j++) {
            textViews[j] = (TextView) view.findViewById(textViewIds[j]);
        }
        //初始化ImageView
        for (int k = 0; k < imageViews.length; k++) {
            imageViews[k] = (ImageView) view.findViewById(imageIds[k]);
        }

        // Turns on the my-location layer so that setMyLocationData in the listener draws the
        // device marker. Traffic overlay is also enabled on the normal map type.
        baiduMap = map_view.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        baiduMap.setTrafficEnabled(true);
        // Runtime permissions exist from API 23 (M). Below that, permissions granted at install
        // are enough, so location starts without any dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showPermission();
        } else {
            initLocation();
        }


        //监听AppBarLayout的滑动状态
        this.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //verticalOffset就是对应的上下的偏移量了
                if (verticalOffset == 0) {
                    ptrClassicFrameLayout.setEnabled(true);
                } else {
                    ptrClassicFrameLayout.setEnabled(false);
                }

            }
        });

        //产品列表刷新
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //刷新数据，分类、广告
                serverClassifyInit();
                serverAdvertisingInit();
                initLocation();
                showPermission();

                ptrClassicFrameLayout.refreshComplete();
            }
        });

        initListener();
    }

    //服务器请求分类数据
    private void serverClassifyInit() {
        // Expects a JSON array of categories; each item has a photo path and a name.
        String url = URL_Addr.APP_URL + "app/user/gettypephoto";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // The response is a bare array, so it is wrapped as the value of a classifyList
                // key. Gson can then map it onto ClassifyListUtil; for example, [{...},{...}]
                // becomes {classifyList:[{...},{...}]}.
                final String outPut = "{classifyList:" + response + "}";
                gson = new Gson();
                // A new list is built on each response, so a refresh replaces the old categories
                // rather than adding to them.
                classifyList = new ArrayList<ClassifyListUtil.ClassifyListBean>();
                ClassifyListUtil classifyListUtil = gson.fromJson(outPut, ClassifyListUtil.class);
                classifyList.addAll(classifyListUtil.getClassifyList());
                // Item i fills image slot i and text slot i through the k == i and j == i matches.
                // Image slots exist only for i < 4 and text slots only for i < 5; items past those
                // bounds are loaded but have no slot.
                for (int i = 0; i < classifyList.size(); i++) {
                    // The Glide callback runs after the loop has moved on, so the index is copied
                    // into a final local that the anonymous target can capture.
                    final int finalI = i;
                    // The spa drawable is shown as a placeholder while loading. The loaded
                    // drawable goes to a SimpleTarget, which places it into the matching image
                    // slot.
                    Glide.with(getActivity()).load(URL_Addr.IMG_URL + classifyList.get(i).getPhoto())
                            .placeholder(R.drawable.spa).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            for (int k = 0; k < imageViews.length; k++) {
                                if (finalI == k) {
                                    imageViews[k].setImageDrawable(resource);
                                }
                            }
                        }
                    });
                    for (int j = 0; j < textViews.length; j++) {
                        if (i == j) {
                            textViews[j].setText(classifyList.get(i).getName());
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are passed to VolleyEerroUtil together with the current activity.
                volleyRErrorUtil.getVolley(getActivity(), volleyError);
            }
        });
        // This tag is the one onDestroy passes to cancelAll.
        stringRequest.setTag("gettypephotoStringRequest");
        // Timeout of 20000 ms, zero max retries and a backoff multiplier of 1.0. The override
        // makes getCurrentRetryCount report 1 no matter how many attempts have been made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        // Volley sends the request off the main thread and delivers onResponse or onErrorResponse
        // on the main thread, so the listeners can touch views directly.
        requestQueue.add(stringRequest);
    }

    //服务器请求广告数据
    private void serverAdvertisingInit() {
        String url = URL_Addr.APP_URL + "app/user/getAdvertisinglist";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.d("adver==", response);
                // Same array-to-object wrapping as the category request, here under the
                // advertiseList key for AdvertiseUtils.
                String outPut = "{advertiseList:" + response + "}";
                gson = new Gson();
                adList = new ArrayList<AdvertiseUtils.AdvertiseListBean>();
                AdvertiseUtils advertiseUtil = gson.fromJson(outPut, AdvertiseUtils.class);
                adList.addAll(advertiseUtil.getAdvertiseList());
                //广告图片Url
                imgUrlList = new ArrayList<>();
                for (int i = 0; i < adList.size(); i++) {
                    imgUrlList.add(URL_Addr.IMG_URL + adList.get(i).getPhoto());
                }
                // Called only after imgUrlList is complete, because the banner reads that list
                // inside setImages.
                addBanner();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyRErrorUtil.getVolley(getActivity(), volleyError);
            }
        });
        stringRequest.setTag("mainAdvertisingStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Configures and starts the banner from imgUrlList. It runs on every ad response, so each
     * resume or refresh applies the settings again and calls start again.
     */
    private void addBanner() {
        //设置广告样式
        banner_main.setBannerStyle(1);
        //设置图片加载器
        banner_main.setImageLoader(new MyLoader());
        //设置图片url
        banner_main.setImages(imgUrlList);
        //设置banner动画效果
        banner_main.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner_main.setDelayTime(2000);
        //设置是否自动轮播
        banner_main.isAutoPlay(true);
        /**
         * 设置指示器位置
         * 可以调用以下的方法：
         * setBannerTitleIcon* setBannerTitle* setIndicatorGravity
         * 显示数字的可以直接调用setBannerStyle这三个进行设置
         */
        banner_main.setIndicatorGravity(6).setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(getActivity(), AdvertiseActivity.class);
                intent.putExtra("link", adList.get(position).getCompanyname());
                startActivity(intent);
            }
        }).start();
    }
    //glide展示广告图片
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Loads through the fragment's activity rather than the context parameter.
            Glide.with(getActivity()).load((String) path).into(imageView);


        }
    }

    //定位初始化
    private void initLocation() {
        //定位初始化
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(getActivity());

        //通过LocationClientOption设置LocationClient相关参数
        myLocationListener = new MyLocationListener();
        locationClient.registerLocationListener(myLocationListener);    //注册监听函数

        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；

        locationClientOption.setOpenGps(true);//可选，设置是否使用gps，默认false
//使用高精度和仅用设备两种定位模式的，参数必须设置为true
        locationClientOption.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd0911：百度墨卡托坐标；
//bd09ll：百度经纬度坐标；
        locationClientOption.setScanSpan(1000);//可选，设置发起定位请求的时间间隔，单位ms
        locationClientOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        locationClientOption.setNeedDeviceDirect(true);//可选，设置是否需要设备方向结果
        locationClient.setLocOption(locationClientOption);
        //开启定位
        locationClient.start();
    }
    /**
     * Handles each fix: updates the map marker, the city label, the shared coordinate strings and
     * the location preferences. On the first fix only, it also centers the map and builds the
     * tabs.
     */
    public class MyLocationListener implements BDLocationListener {
        /*获取定位数据的回调*/
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Guards against a null fix and against a map view that is not there.
            if (bdLocation == null || map_view == null) {
                return;
            }
            // Accuracy comes from the fix radius, but direction is a fixed 100 and ignores device
            // heading.
            MyLocationData myLocationData = new MyLocationData
                    .Builder().accuracy(bdLocation.getRadius())
                    .direction(100).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            baiduMap.setMyLocationData(myLocationData);
            city_location.setText(bdLocation.getCity());
            latitude = String.valueOf(bdLocation.getLatitude());
            longitude = String.valueOf(bdLocation.getLongitude());
            Log.d("aa===", latitude + ":" + longitude);
            // Every fix rewrites latitude and longitude in the location preferences; commit writes
            // synchronously on the calling thread.
            sharedPreferences = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
            if (!latitude.equals("") && !longitude.equals("")) {
                editor.putString("latitude", latitude);
                editor.putString("longitude", longitude);
            }
            editor.commit();

            // The flag is cleared before any other first-fix work, so later callbacks skip this
            // block even if something below fails.
            if (isFirstLocation) {
                isFirstLocation = false;
                latlng = new LatLng(bdLocation.getLatitude(), (bdLocation.getLongitude()));
                // Zoom level 16.0 around the first fix, animated rather than jumped to.
                mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latlng, 16.0f);
                baiduMap.animateMapStatus(mapStatusUpdate);
                if(latitude.equals("") && longitude.equals("")) {
                    ToastUtil.show(getActivity(), "获取定位权限失败，请检查权限设置");
                }else {
                    addTab();
                }
                Log.d("firstLocation=", "333");
            }
        }
    }

    //定义Fragment
    public class FragmentPagerAdapterMain extends FragmentPagerAdapter {


        public FragmentPagerAdapterMain(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            //通过position位置来判断显示的是哪个fragment；
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            //表示有多少项Tab，设计不可少
            return fragments.size();
        }
    }

    /**
     * Builds three FragmentGoodsList pages keyed "inStance", "allSell" and "price" and binds them
     * to the tabs. Because it appends to fragments, a second call would make six pages, so it runs
     * only from the first-fix block.
     */
    private void addTab() {
        fragments.add(FragmentGoodsList.newInstance("inStance", getActivity()));
        fragments.add(FragmentGoodsList.newInstance("allSell", getActivity()));
        fragments.add(FragmentGoodsList.newInstance("price", getActivity()));

        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());

        // Uses getFragmentManager, the manager of the host activity, not the fragment's child
        // manager.
        mViewPager.setAdapter(new FragmentPagerAdapterMain(getFragmentManager()));
        // setupWithViewPager rebuilds the tabs from the adapter, one per fragment. The titles are
        // therefore set after this call.
        mTabLayout.setupWithViewPager(mViewPager);
        // With only three pages, a limit of 3 keeps every page alive when the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        // Stops pager children from taking focus, so the goods lists do not pull focus or scroll
        // position away from the header.
        mViewPager.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);


        // Tab index n labels page n, so tab 0 titles the "inStance" list, tab 1 "allSell" and tab
        // 2 "price".
        mTabLayout.getTabAt(0).setText("距离");
        mTabLayout.getTabAt(1).setText("销量");
        mTabLayout.getTabAt(2).setText("评价");
    }

    /**
     * The four category tiles and the permission panel already got this listener in initControls.
     * Here the two record shortcuts and the retry label are added.
     */
    private void initListener() {
        img_record.setOnClickListener(this);
        pay_record.setOnClickListener(this);
        textViews[4].setOnClickListener(this);
        // A press on the search field opens SearchActivity with the current coordinate strings
        // instead of typing in place. Returning false lets the EditText still process the event.
        edit_search.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Intent intent = new Intent(getActivity(), SearchActivity.class);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("longitude", longitude);
                        startActivity(intent);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Both record shortcuts go through the login check in getToken2. Each category tile opens
     * ClassifyActivity with the coordinates, its current label under a tile-specific key, and a
     * code from "1" to "4". The retry label reruns the permission flow.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.img_record:
                getToken2();
                break;
            case R.id.pay_record:
                getToken2();
                break;
            case R.id.jianjing_classify:
                intent = new Intent(getActivity(), ClassifyActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                // The label is whatever serverClassifyInit last wrote into slot 0, or the layout's
                // own text if no response has arrived.
                intent.putExtra("jianjing", textViews[0].getText().toString());
                intent.putExtra("code", "1");
                startActivity(intent);
                break;
            case R.id.gandan_classify:
                intent = new Intent(getActivity(), ClassifyActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("gandan", textViews[1].getText().toString());
                intent.putExtra("code", "2");
                startActivity(intent);
                break;
            case R.id.yanhu_classify:
                intent = new Intent(getActivity(), ClassifyActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("yanhu", textViews[2].getText().toString());
                intent.putExtra("code", "3");
                startActivity(intent);
                break;
            case R.id.mianhu_classify:
                intent = new Intent(getActivity(), ClassifyActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("mianhu", textViews[3].getText().toString());
                intent.putExtra("code", "4");
                startActivity(intent);
                break;
            case R.id.get_permission_agin:
                showPermission();
                break;
        }
    }

    //获取权限
    public void showPermission() {
        // Android6.0+ 需要动态申请权限
        Log.d("aaaa==", ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) + ":" + ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION));
        // Both coarse and fine location must be granted before the location-service check is made.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted but neither the GPS nor the network provider is on, so the
            // prompt panel replaces the pager. The retry label is hidden, and the dialog's
            // positive button only closes the dialog.
            if (!checkLocService(getActivity())) {
                // This method is called from the main thread in this class, so the runnable runs
                // at once rather than being queued.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        relativeLayouts[4].setVisibility(View.VISIBLE);
                        mViewPager.setVisibility(View.GONE);
                        city_location.setText("定位失败");
                    }
                });
                text_permission.setText("请打开gps定位");
                textViews[4].setVisibility(View.GONE);
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("请打开gps定位")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                // Everything is available: start location, hide the prompt panel and show the
                // pager.
                initLocation();
                relativeLayouts[4].setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
            }
        } else {
            // Neither permission is flagged for rationale. The dialog offers the app settings
            // screen, then both permissions are requested with code 1, which
            // onRequestPermissionsResult handles.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        || !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    //申请打开位置权限提示
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            relativeLayouts[4].setVisibility(View.VISIBLE);
                            mViewPager.setVisibility(View.GONE);
                            city_location.setText("定位失败");
                        }
                    });
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("需要打开你的位置权限")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Opens this app's system details page, where the user can
                                    // grant location by hand.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    Toast.makeText(getActivity(), "请手动开启定位权限！", Toast.LENGTH_LONG).show();

                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }
                // Permission order is coarse then fine, so grantResults[0] in the callback refers
                // to coarse location.
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("需要打开你的位置权限")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                Toast.makeText(getActivity(), "请手动开启定位权限！", Toast.LENGTH_LONG).show();

                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
            // On every path where permission is not yet granted, the prompt panel stays visible
            // and the pager hidden, until a later grant reaches initLocation.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    relativeLayouts[4].setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.GONE);
                    city_location.setText("定位失败");
                }
            });
        }
    }

    //定位权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionsManager before this fragment's own handling.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        switch (requestCode) {
            case 1:
                // Only the first result, coarse location, decides the branch. A granted result
                // still needs a location service to be on before location starts.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!checkLocService(getActivity())) {
                        text_permission.setText("请打开gps定位");
                        textViews[4].setVisibility(View.GONE);
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage("请打开gps定位")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    } else {
                        initLocation();
                        relativeLayouts[4].setVisibility(View.GONE);
                        mViewPager.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Denied: show the prompt panel and the failure text, and tell the user to
                    // enable permission by hand.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            relativeLayouts[4].setVisibility(View.VISIBLE);
                            mViewPager.setVisibility(View.GONE);
                            city_location.setText("定位失败");
                        }
                    });
                    ToastUtil.show(getActivity(), "获取定位权限失败，请手动开启");

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        // The location layer that onStop turns off comes back when the fragment is seen again.
        baiduMap.setMyLocationEnabled(true);
        super.onStart();
    }

    /*
    * 判断定位服务是否打开
    * */
    public static boolean checkLocService(Context context) {
        // Returns true when either provider is on. For example, GPS off with network on gives
        // true, and both off gives false.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        //gps定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 判断是否通过基站和网络获得定位坐标
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.d("checkLocation=", network + "" + gps);
        return gps || network;
    }

    /**
     * Every resume fetches ads and categories again and restarts location. Restarting also picks
     * up a permission granted on the settings screen, since the user comes back through onResume.
     */
    @Override
    public void onResume() {
        serverAdvertisingInit();
        serverClassifyInit();
        initLocation();
        super.onResume();
    }

    @Override
    public void onPause() {
        // initLocation stops the previous client before it builds a new one, so this stops the
        // only one still running.
        locationClient.stop();
        super.onPause();
    }

    /**
     * Hides the my-location layer, which onStart turns back on. The client was already stopped in
     * onPause and is stopped here again.
     */
    @Override
    public void onStop() {
        baiduMap.setMyLocationEnabled(false);
        locationClient.stop();
        super.onStop();
    }

    //验证token
    public void getToken2() {
        // A login is taken to exist when userToken in userInfoSp is non-empty. getString returns
        // the "" default when the key is missing.
        sharedPreferences = getActivity().getSharedPreferences("userInfoSp", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("userToken", "") == null || sharedPreferences.getString("userToken", "").equals("")) {
            // No token: offer the login screen, started for a result with request code 1. With a
            // token, ServiceRecordActivity opens with code "1".
            new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setMessage("当前未登录，是否去登录")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(intent, 1);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        } else {
            Intent intent = new Intent(getActivity(), ServiceRecordActivity.class);
            intent.putExtra("code", "1");
            startActivity(intent);
        }
    }

    /**
     * Cancelling both tags means Volley will not deliver their responses after the fragment is
     * destroyed, so the listeners never touch views that no longer exist.
     */
    @Override
    public void onDestroy() {
        requestQueue.cancelAll("gettypephotoStringRequest");
        requestQueue.cancelAll("mainAdvertisingStringRequest");
        super.onDestroy();
    }
}
