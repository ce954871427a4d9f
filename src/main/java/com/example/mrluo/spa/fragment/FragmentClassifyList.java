/*
 * Loads and shows the shops that match one search term, sorted by the mode passed to newInstance.
 * initControls copies search terms and a code from the host activity's intent. setRecycler then
 * picks a term by that code and sends an OkHttp GET with coordinates from the "location"
 * preferences. On the UI thread it parses the JSON array with Gson, builds the adapter and sorts
 * the list. Row callbacks open shop details, start navigation to the shop, or place a phone call
 * after a CALL_PHONE permission check, all by indexing the shared shopGoodsList by adapter
 * position.
 */
package com.example.mrluo.spa.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.adapter.RecyclerViewMainAdapter;
import com.example.mrluo.spa.entity.ShopListUtils;
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.view.MyRecyclerView;
import com.example.mrluo.spa.views.NavigationActivity;
import com.example.mrluo.spa.views.SellGoodsListActivity;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FragmentClassifyList extends Fragment {

    /**
     * Filled only after a non-empty response. The click callbacks index it by adapter position, so
     * it must stay in the order the adapter displays.
     */
    private List<ShopListUtils.ShopListBean> shopGoodsList;
    //数据源
    private ShopListUtils shopListUtils;
    //店铺商品列表
    private MyRecyclerView recycler_goods;


    private LinearLayoutManager linearLayoutManager;

    private RequestQueue requestQueue = null;

    /**
     * Sort mode from the arguments: "inStance", "allSell" or "price". Any other value keeps the
     * server's order.
     */
    private String type="";
    private String jianjing = "";
    private String gandan = "";
    private String yanhu = "";
    private String mianhu = "";
    /**
     * Selects which term is sent: "1" sends jianjing, "2" gandan, "3" yanhu and "4" mianhu.
     */
    private String code = "";

    private String latitude = "";
    private String longitude = "";

    private SharedPreferences sharedPreferences;
    private RecyclerViewMainAdapter recyclerViewMainAdapter;
    private Comparator<ShopListUtils.ShopListBean> comparator ;

    private Activity mActivity;

    /**
     * 使用指定参数实例化Fragment
     */
    public static FragmentClassifyList newInstance(String type,Activity mActivity) {
        // The type goes into the arguments bundle so that onCreate can read it back. mActivity is
        // set directly on the instance and is not part of that bundle.
        Bundle args = new Bundle();
        args.putString("type", type);
        FragmentClassifyList goodsList = new FragmentClassifyList();
        goodsList.setArguments(args);
        goodsList.mActivity=mActivity;
        return goodsList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments, so it must be built through
        // newInstance.
        type = getArguments().getString("type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classify, container, false);
        initControls(view);
        return view;
    }

    /**
     * Runs once per view creation, so the request queue and the shop request are repeated whenever
     * the view is recreated.
     */
    private void initControls(View view) {
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        recycler_goods = (MyRecyclerView) view.findViewById(R.id.recycler_goods);
        // Each extra replaces its empty default only when it is present and non-empty. A missing
        // extra therefore leaves its field as an empty string.
        if(getActivity().getIntent().getStringExtra("latitude") != null && ! getActivity().getIntent().getStringExtra("latitude").equals("")){
            latitude = getActivity().getIntent().getStringExtra("latitude");
        }
        if(getActivity().getIntent().getStringExtra("longitude") != null && ! getActivity().getIntent().getStringExtra("longitude").equals("")){
            longitude = getActivity().getIntent().getStringExtra("longitude");
        }
        if(getActivity().getIntent().getStringExtra("jianjing") != null && ! getActivity().getIntent().getStringExtra("jianjing").equals("")){
            jianjing = getActivity().getIntent().getStringExtra("jianjing");
        }
        if(getActivity().getIntent().getStringExtra("gandan") != null && ! getActivity().getIntent().getStringExtra("gandan").equals("")){
            gandan = getActivity().getIntent().getStringExtra("gandan");
        }
        if(getActivity().getIntent().getStringExtra("yanhu") != null && ! getActivity().getIntent().getStringExtra("yanhu").equals("")){
            yanhu = getActivity().getIntent().getStringExtra("yanhu");
        }
        if(getActivity().getIntent().getStringExtra("mianhu") != null && ! getActivity().getIntent().getStringExtra("mianhu").equals("")){
            mianhu = getActivity().getIntent().getStringExtra("mianhu");
        }
        if(getActivity().getIntent().getStringExtra("code") != null && ! getActivity().getIntent().getStringExtra("code").equals("")){
            code = getActivity().getIntent().getStringExtra("code");
        }
        // Called last, because setRecycler reads code and the search terms copied above to build
        // the URL.
        setRecycler();
    }

    private Gson gson;
    private Response response = null;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private void setRecycler() {
        // The query's coordinates come from this preferences file, and default to empty strings
        // when nothing is stored.
        sharedPreferences = getActivity().getSharedPreferences("location",Context.MODE_PRIVATE);
        String url = "";
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("加载中");
        // The dialog is dismissed on failure, or when the response arrives.
        progressDialog.show();
        // For example, code "2" sends gandan as the message parameter. Values are concatenated
        // without URL encoding. For any code other than "1" to "4", url stays empty,
        // Request.Builder rejects it with an IllegalArgumentException, and the catch below
        // swallows it.
        if(code.equals("1")){
            url = URL_Addr.APP_URL + "app/user/getshoplistsBysuo?message="+jianjing+"&latitude="+sharedPreferences.getString("latitude","")+"&longitude="+sharedPreferences.getString("longitude","");
        }else if(code.equals("2")){
            url = URL_Addr.APP_URL + "app/user/getshoplistsBysuo?message="+gandan+"&latitude="+sharedPreferences.getString("latitude","")+"&longitude="+sharedPreferences.getString("longitude","");
        }else if(code.equals("3")){
            url = URL_Addr.APP_URL + "app/user/getshoplistsBysuo?message="+yanhu+"&latitude="+sharedPreferences.getString("latitude","")+"&longitude="+sharedPreferences.getString("longitude","");
        }else if(code.equals("4")){
            url = URL_Addr.APP_URL + "app/user/getshoplistsBysuo?message="+mianhu+"&latitude="+sharedPreferences.getString("latitude","")+"&longitude="+sharedPreferences.getString("longitude","");
        }
        try {
            // This local client, with a 5-second read timeout, is the one that makes the call.
            OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS ).build();
            Request request = new Request.Builder().url(url).get().build();
            // enqueue runs the call off the main thread and delivers both callbacks on an OkHttp
            // worker thread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    progressDialog.dismiss();
                    ToastUtil.show(getActivity(),"加载失败，请稍后重试");
                }
                @Override
                public void onResponse(final Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    // The body is read on the worker thread. Only the UI work is posted to the
                    // main thread, because views may only be touched there.
                    final String result = response.body().string();
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            if (!result.equals("")) {
                                // The bare array becomes the value of a shopList key, so Gson can
                                // bind the whole body to ShopListUtils.
                                String shopString = "{shopList:" + result + "}";
                                gson = new Gson();
                                shopGoodsList = new ArrayList<>();
                                shopListUtils = gson.fromJson(shopString, ShopListUtils.class);
                                // Guards against Gson producing no object. In that case nothing is
                                // shown.
                                if(shopGoodsList!=null && shopListUtils!=null){
                                    shopGoodsList.addAll(shopListUtils.getShopList());
                                    recycler_goods.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    recyclerViewMainAdapter = new RecyclerViewMainAdapter(shopGoodsList, getActivity());
                                    recycler_goods.setAdapter(recyclerViewMainAdapter);
                                    // The sorts below reorder shopGoodsList in place after the
                                    // adapter is created and notified. Click positions therefore
                                    // refer to the sorted order.
                                    recyclerViewMainAdapter.notifyDataSetChanged();
                                    if(type.equals("inStance")){
                                        comparator = new Comparator<ShopListUtils.ShopListBean>() {
                                            @Override
                                            public int compare(ShopListUtils.ShopListBean shopListBean, ShopListUtils.ShopListBean t1) {
                                                // Ascending distance, fractions included.
                                                return Double.compare(shopListBean.getDistance(), t1.getDistance());
                                            }
                                        };
                                        Collections.sort(shopGoodsList,comparator);
                                    }
                                    if(type.equals("allSell")){
                                        comparator = new Comparator<ShopListUtils.ShopListBean>() {
                                            @Override
                                            public int compare(ShopListUtils.ShopListBean shopListBean, ShopListUtils.ShopListBean t1) {
                                                // Descending by buynum. For 50 and 120, 120 - 50 =
                                                // 70 > 0, which places the shop with 50 after the
                                                // shop with 120.
                                                return t1.getBuynum()-shopListBean.getBuynum();
                                            }
                                        };
                                        Collections.sort(shopGoodsList,comparator);
                                    }
                                    if(type.equals("price")){
                                        comparator = new Comparator<ShopListUtils.ShopListBean>() {
                                            @Override
                                            public int compare(ShopListUtils.ShopListBean shopListBean, ShopListUtils.ShopListBean t1) {
                                                // Orders by getGrade, highest first, in the same way
                                                // as the buynum comparator.
                                                return t1.getGrade()-shopListBean.getGrade();
                                            }
                                        };
                                        Collections.sort(shopGoodsList,comparator);
                                    }

                                    linearLayoutManager = (LinearLayoutManager) recycler_goods.getLayoutManager();
                                    recyclerViewMainAdapter.setOnClick(new RecyclerViewMainAdapter.OnClick() {
                                        @Override
                                        public void onClick(int position) {
                                            Bundle bundle = new Bundle();
                                            // The id is converted to a string because it is passed
                                            // as a string value under "id".
                                            bundle.putString("id", String.valueOf(shopGoodsList.get(position).getId()));
                                            bundle.putString("shopMsg", shopGoodsList.get(position).getShopMsg());
                                            bundle.putString("shopImg", shopGoodsList.get(position).getShopImg());
                                            bundle.putString("shopTitle",shopGoodsList.get(position).getShopTitle());
                                            IntentUtil.startA(getActivity(), SellGoodsListActivity.class, bundle);
                                        }
                                    });
                                    recyclerViewMainAdapter.setDistanceClick(new RecyclerViewMainAdapter.DistanceClick() {
                                        @Override
                                        public void distanceClick(int position) {
                                            Intent intent = new Intent(getActivity(), NavigationActivity.class);
                                            // shopMapX is passed as latitude and shopMapY as
                                            // longitude. Both become strings by concatenation with
                                            // an empty string.
                                            intent.putExtra("latitude","" + shopGoodsList.get(position).getShopMapX());
                                            intent.putExtra("longitude",""+shopGoodsList.get(position).getShopMapY());
                                            startActivity(intent);
                                        }
                                    });
                                    recyclerViewMainAdapter.setPhoneClick(new RecyclerViewMainAdapter.PhoneClick() {
                                        @Override
                                        public void phoneClick(int position) {
                                            // Dialing needs the CALL_PHONE runtime permission, so
                                            // the check decides whether to dial now or ask first.
                                            checkPermission(position);
                                        }
                                    });
                                }
                            }
                        }
                    });

                }
            });
        }catch (Exception e){

        }
    }

    private void checkPermission(int position) {
        // There are three outcomes. If the permission is granted, the call is dialed at once. In
        // the rationale case, a toast is shown and this app's settings screen is opened. Otherwise
        // the system permission dialog is requested with code 1; no call is placed then, and the
        // result goes to the host activity's onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest
                .permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest
                    .permission.CALL_PHONE)) {
                // 解释为什么要这个权限
                Toast.makeText(getActivity(), "请授权！", Toast.LENGTH_LONG).show();

                // 跳转到应用设置
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Points the settings screen at this package's details page, where the user can
                // grant the permission by hand.
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest
                        .permission.CALL_PHONE}, 1);
            }
        } else {
            // 直接执行相应操作
            CallPhone(position);
        }

    }

    //直接执行拨打电话方法
    private void CallPhone(int position) {
        // An empty phone string shows a toast instead of dialing.
        if(shopGoodsList.get(position).getShopPhone().toString().equals("")){
            Toast.makeText(getActivity(),"号码不能为空！",Toast.LENGTH_SHORT).show();
        }else{
            // ACTION_CALL dials immediately without a dialer confirmation, which is why the caller
            // checks CALL_PHONE first.
            Intent intent=new Intent();
            //指定动作
            intent.setAction(Intent.ACTION_CALL);
            //指定电话号码
            Uri data=Uri.parse("tel:"+shopGoodsList.get(position).getShopPhone().toString());
            intent.setData(data);
            //执行意图
            startActivity(intent);
        }

    }

    @Override
    public void onResume() {
        // Adds nothing to the default behavior. The list is fetched once per view creation, not on
        // each resume.
        super.onResume();
    }
}
