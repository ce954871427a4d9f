/*
 * Lists nearby shops fetched with Volley, optionally reordered by the type passed to newInstance,
 * and handles taps on a row, on its distance and on its phone number. Each onResume calls
 * setRecycler, which reads the saved longitude and latitude from the location preferences,
 * requests the shop list, parses it with Gson, builds the adapter and wires the click callbacks.
 * Row taps open SellGoodsListActivity with the shop's details, distance taps open
 * NavigationActivity with its coordinates, and phone taps go through checkPermission before
 * CallPhone dials. onDestroy cancels any pending request by the tag that setRecycler sets.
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
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.adapter.RecyclerViewMainAdapter;
import com.example.mrluo.spa.entity.ShopListUtils;
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.view.MyRecyclerView;
import com.example.mrluo.spa.views.NavigationActivity;
import com.example.mrluo.spa.views.SellGoodsListActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentGoodsList extends Fragment {
    /**
     * Created in initControls and used by setRecycler to send the request and by onDestroy to
     * cancel it by tag.
     */
    private RequestQueue requestQueue = null;
    private MyRecyclerView recycler_goods;
    /**
     * The click callbacks index this list by the position the adapter reports.
     */
    private List<ShopListUtils.ShopListBean> shopGoodsList;
    private Gson gson;
    private SharedPreferences sharedPreferences;
    private ShopListUtils shopListUtils;
    private RecyclerViewMainAdapter recyclerViewMainAdapter;
    private LinearLayoutManager linearLayoutManager;
    private Comparator<ShopListUtils.ShopListBean> comparator;
    /**
     * Sort key set by newInstance: "inStance", "allSell" and "price" each pick an order, and any
     * other value keeps the server's order.
     */
    private String type = "";
    private AppBarLayout appbar_main;
    private Activity mActivity;

    /**
     * type travels in the arguments bundle and is read back in onCreateView, whereas the activity
     * is assigned straight to a field.
     */
    public static FragmentGoodsList newInstance(String type, Activity mainActivity) {
        Bundle args = new Bundle();
        args.putString("type", type);
        FragmentGoodsList fragment = new FragmentGoodsList();
        fragment.setArguments(args);
        fragment.mActivity = mainActivity;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Relies on the arguments bundle set in newInstance.
        type = getArguments().getString("type");
        initControls(view);
        return view;
    }

    private void initControls(View view) {
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        recycler_goods = (MyRecyclerView) view.findViewById(R.id.recycler_goods);
        // The app bar belongs to the host activity's layout, not to this fragment's.
        appbar_main = (AppBarLayout) getActivity().findViewById(R.id.appBar_layout_main);
    }

    /**
     * Runs on every resume, so each return to the fragment refetches the list, builds a new
     * adapter and adds another scroll listener.
     */
    private void setRecycler() {
        sharedPreferences = getActivity().getSharedPreferences("location", Context.MODE_PRIVATE);
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        // When no location was saved, both query parameters are sent with no value.
        String url = URL_Addr.APP_URL + "app/user/getshop?longitude=" + sharedPreferences.getString("longitude", "") + "&latitude=" + sharedPreferences.getString("latitude", "");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                if (!s.equals("")) {
                    // The reply is a bare JSON array; wrapping it as {shopList:[...]} lets Gson
                    // fill the list that getShopList returns, so [{...},{...}] becomes a two-entry
                    // list.
                    String shopString = "{shopList:" + s + "}";
                    gson = new Gson();
                    shopGoodsList = new ArrayList<>();
                    shopListUtils = gson.fromJson(shopString, ShopListUtils.class);
                    if (shopGoodsList != null && shopListUtils != null) {
                        shopGoodsList.addAll(shopListUtils.getShopList());
                        recycler_goods.setLayoutManager(new LinearLayoutManager(getActivity()));
                        recyclerViewMainAdapter = new RecyclerViewMainAdapter(shopGoodsList, getActivity());
                        recycler_goods.setAdapter(recyclerViewMainAdapter);
                        recyclerViewMainAdapter.notifyDataSetChanged();
                        // Sorting happens after the adapter is attached and rearranges that same
                        // list object in place.
                        if (type.equals("inStance")) {
                            comparator = new Comparator<ShopListUtils.ShopListBean>() {
                                @Override
                                public int compare(ShopListUtils.ShopListBean shopListBean, ShopListUtils.ShopListBean t1) {
                                    // Ascending distance, fractions included.
                                    return Double.compare(shopListBean.getDistance(), t1.getDistance());
                                }
                            };
                            Collections.sort(shopGoodsList, comparator);
                        }
                        if (type.equals("allSell")) {
                            comparator = new Comparator<ShopListUtils.ShopListBean>() {
                                @Override
                                public int compare(ShopListUtils.ShopListBean shopListBean, ShopListUtils.ShopListBean t1) {
                                    // Descending buynum: comparing a shop with 50 against one with
                                    // 20 gives 20 - 50 = -30, so the 50 comes first.
                                    return t1.getBuynum() - shopListBean.getBuynum();
                                }
                            };
                            Collections.sort(shopGoodsList, comparator);
                        }
                        if (type.equals("price")) {
                            comparator = new Comparator<ShopListUtils.ShopListBean>() {
                                @Override
                                public int compare(ShopListUtils.ShopListBean shopListBean, ShopListUtils.ShopListBean t1) {
                                    // Orders by grade, highest first, using the same subtraction
                                    // as the buynum order.
                                    return t1.getGrade() - shopListBean.getGrade();
                                }
                            };
                            Collections.sort(shopGoodsList, comparator);
                        }
                        linearLayoutManager = (LinearLayoutManager) recycler_goods.getLayoutManager();
                        recycler_goods.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                // Once scrolling stops, a position of -1 means no row is
                                // completely visible, and the app bar is expanded with animation.
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    int first_pos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                                    if (first_pos < 0) {
                                        appbar_main.setExpanded(true, true);
                                    }
                                }
                            }
                        });
                        recyclerViewMainAdapter.setOnClick(new RecyclerViewMainAdapter.OnClick() {
                            @Override
                            public void onClick(int position) {
                                Bundle bundle = new Bundle();
                                // The id is converted to a string; the other three extras are
                                // passed on as the shop object returns them.
                                bundle.putString("id", String.valueOf(shopGoodsList.get(position).getId()));
                                bundle.putString("shopMsg", shopGoodsList.get(position).getShopMsg());
                                bundle.putString("shopImg", shopGoodsList.get(position).getShopImg());
                                bundle.putString("shopTitle", shopGoodsList.get(position).getShopTitle());
                                IntentUtil.startA(getActivity(), SellGoodsListActivity.class, bundle);
                            }
                        });
                        recyclerViewMainAdapter.setDistanceClick(new RecyclerViewMainAdapter.DistanceClick() {
                            @Override
                            public void distanceClick(int position) {
                                Intent intent = new Intent(getActivity(), NavigationActivity.class);
                                // MapX is sent as latitude and MapY as longitude, each turned into
                                // a string by concatenation.
                                intent.putExtra("latitude", "" + shopGoodsList.get(position).getShopMapX());
                                intent.putExtra("longitude", "" + shopGoodsList.get(position).getShopMapY());
                                startActivity(intent);
                            }
                        });
                        recyclerViewMainAdapter.setPhoneClick(new RecyclerViewMainAdapter.PhoneClick() {
                            @Override
                            public void phoneClick(int position) {
                                checkPermission(position);
                            }
                        });
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyEerroUtil volleyErrorUtil = new VolleyEerroUtil();
                volleyErrorUtil.getVolley(getActivity(), volleyError);
                progressDialog.dismiss();
            }
        });
        stringRequest.setTag("mainStringRequest");
        // 20-second timeout, zero retries and a backoff multiplier of 1.0, with
        // getCurrentRetryCount overridden to report 1 every time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * With CALL_PHONE granted it dials at once. Otherwise it either shows a toast and opens this
     * app's settings screen, when Android says a rationale is due, or asks for the permission with
     * request code 1; in both of these cases no call is placed from this method.
     */
    private void checkPermission(int position) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                Toast.makeText(getActivity(), "请授权！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        } else {
            CallPhone(position);
        }

    }

    private void CallPhone(int position) {

        // toString() is applied to the phone value, and an empty number shows a toast instead of
        // dialing.
        if (shopGoodsList.get(position).getShopPhone().toString().equals("")) {
            Toast.makeText(getActivity(), "号码不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            // ACTION_CALL dials straight away rather than opening the dialer; for example, the
            // number 12345 becomes tel:12345.
            Uri data = Uri.parse("tel:" + shopGoodsList.get(position).getShopPhone().toString());
            intent.setData(data);
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDestroy() {
        // Cancels by the tag given in setRecycler, so a reply that arrives late does not run its
        // listeners after the fragment is destroyed.
        requestQueue.cancelAll("mainStringRequest");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Fetching here rather than in onCreateView refreshes the list every time the fragment
        // resumes.
        setRecycler();
        super.onResume();
    }


}
