/*
 * Lists the shops the signed-in user has collected, along with each shop's distance from the
 * location saved in the location preferences. initControl binds the views and builds a Volley
 * queue but does not fetch; instead, onStart and onResume each post serverCollectInit to run 300
 * ms later. serverCollectInit sends the token and the saved coordinates, parses the reply into
 * shopGoodsList, and builds a new adapter. That adapter's row, distance and phone callbacks open
 * the shop's goods list, the navigation screen or the dialer. Pull-to-refresh only redraws the
 * existing adapter without contacting the server.
 */
package com.example.mrluo.spa.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.adapter.RecyclerViewMainAdapter;
import com.example.mrluo.spa.entity.CollectListUtils;
import com.example.mrluo.spa.entity.ShopListUtils;
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.views.NavigationActivity;
import com.example.mrluo.spa.views.SellGoodsListActivity;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentCollectList extends Fragment {
    private RequestQueue requestQueue;
    private RecyclerView recycler_goods;
    private VolleyEerroUtil volleyErrorUtils=new VolleyEerroUtil();
    /**
     * Recreated on every response; the row, distance and phone callbacks all index it with the
     * adapter position.
     */
    private List<ShopListUtils.ShopListBean> shopGoodsList;
    private ShopListUtils shopListUtils;
    private RecyclerViewMainAdapter recyclerViewMainAdapter;
    private Gson gson;
    private List<CollectListUtils.CollectListBean> collectList ;
    /**
     * sharedPreference holds the location preferences opened once in initControl, while
     * sharedPreferences is reopened on each getToken call to read the user token.
     */
    private SharedPreferences sharedPreference=null,sharedPreferences=null;
    private PtrClassicFrameLayout classicFrameLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View viewMain=inflater.inflate(R.layout.fragment_collectlist,container,false);
        initControl(viewMain);
        return viewMain;
    }

    private void initControl(View viewMain){
        recycler_goods= (RecyclerView) viewMain.findViewById(R.id.recycler_goods);
        classicFrameLayout= (PtrClassicFrameLayout) viewMain.findViewById(R.id.classicFrameLayout);
        requestQueue= Volley.newRequestQueue(getActivity().getApplicationContext());
        sharedPreference=getActivity().getSharedPreferences("location",Context.MODE_PRIVATE);
        setRecycler();
    }


    private void serverCollectInit(){
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setTitle("加载中");
        progressDialog.show();
        // Missing coordinates are sent as empty parameters, since both reads default to an empty
        // string.
        String url=URL_Addr.APP_URL + "app/user/getshopcollect?token="+getToken()+"&latitude="+sharedPreference.getString("latitude","")+"&longitude="+sharedPreference.getString("longitude","");
        StringRequest stringRequest=new StringRequest(StringRequest.Method.GET, url , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                // Wraps the bare array so that [{...}] becomes {shopList:[{...}]}, which Gson maps
                // to ShopListUtils.getShopList; the wrapper is built even for an empty body but is
                // only parsed when the body is non-empty.
                String shopString="{shopList:"+s+"}";
                gson=new Gson();
                shopGoodsList=new ArrayList<>();
                // shopGoodsList was assigned just above, so only the empty-body test decides
                // whether anything is rebuilt.
                if (!s.equals("")&&shopGoodsList!=null) {
                    shopListUtils=gson.fromJson(shopString,ShopListUtils.class);
                    shopGoodsList.addAll(shopListUtils.getShopList());
                    recycler_goods.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerViewMainAdapter=new RecyclerViewMainAdapter(shopGoodsList,getActivity());
                    recycler_goods.setAdapter(recyclerViewMainAdapter);
                    recyclerViewMainAdapter.setOnClick(new RecyclerViewMainAdapter.OnClick() {
                        @Override
                        public void onClick(int position) {
                            Bundle bundle=new Bundle();
                            // The goods screen receives the id as a string together with the
                            // shop's message, image and title, in a bundle handed to
                            // IntentUtil.startA with SellGoodsListActivity as the target.
                            bundle.putString("id", String.valueOf(shopGoodsList.get(position).getId()));
                            bundle.putString("shopMsg",shopGoodsList.get(position).getShopMsg());
                            bundle.putString("shopImg",shopGoodsList.get(position).getShopImg());
                            bundle.putString("shopTitle",shopGoodsList.get(position).getShopTitle());
                            IntentUtil.startA(getActivity(), SellGoodsListActivity.class,bundle);
                        }
                    });
                    recyclerViewMainAdapter.setDistanceClick(new RecyclerViewMainAdapter.DistanceClick() {
                        @Override
                        public void distanceClick(int position) {
                            Intent intent=new Intent(getActivity(), NavigationActivity.class);
                            // ShopMapX is passed as latitude and ShopMapY as longitude, each
                            // turned into a string by concatenation.
                            intent.putExtra("latitude",""+shopGoodsList.get(position).getShopMapX());
                            intent.putExtra("longitude",""+shopGoodsList.get(position).getShopMapY());
                            startActivity(intent);
                        }
                    });
                    recyclerViewMainAdapter.setPhoneClick(new RecyclerViewMainAdapter.PhoneClick() {
                        @Override
                        public void phoneClick(int position) {
                            // ACTION_DIAL opens the dialer with the number filled in; the user
                            // still has to place the call.
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopGoodsList.get(position).getShopPhone())));
                        }
                    });
                    classicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
                        @Override
                        public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                            // No request is made here: the adapter only rebinds the rows it
                            // already holds, and then the header closes.
                            recyclerViewMainAdapter.notifyDataSetChanged();
                            ToastUtil.show(getActivity(),"已刷新");
                            classicFrameLayout.refreshComplete();

                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                volleyErrorUtils.getVolley(getActivity(),volleyError);
            }
        });
        stringRequest.setTag("collectInitStringRequest");
        // Uses a 20 second timeout, zero retries and a backoff multiplier of 1; the override makes
        // the policy report a retry count of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000,0,1.0f){
            @Override
            public int getCurrentRetryCount(){
                return 1;
            }
        });
        requestQueue.add(stringRequest);

    }


    private void setRecycler(){

    }


    /**
     * Reads userToken from the userInfoSp preferences and returns null when the key is absent or
     * empty; a null token is sent as the text null in the query.
     */
    public String getToken(){
        String usertoken =null;
        sharedPreferences=getActivity().getSharedPreferences("userInfoSp",Context.MODE_PRIVATE);
        if (sharedPreferences.getString("userToken","")!=null&&!sharedPreferences.getString("userToken","").equals(""))
            usertoken=sharedPreferences.getString("userToken","");
        return usertoken;

    }


    @Override
    public void onStart() {
        // The fetch runs 300 ms later on the main thread. isAdded skips it if the fragment was
        // detached in the meantime, because serverCollectInit needs getActivity for the dialog,
        // the preferences and the adapter.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                      if (isAdded()) serverCollectInit();

                    }
                },300
        );
        super.onStart();
    }

    @Override
    public void onResume() {
        // onResume follows onStart whenever the fragment starts, so a fresh showing posts two
        // fetches; each one shows its own dialog and replaces the adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) serverCollectInit();
            }
        },300);
        super.onResume();
    }
}
