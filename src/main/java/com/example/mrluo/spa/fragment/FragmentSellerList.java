/*
 * Shows the goods list for the id passed in the host activity's intent. onCreateView makes a
 * Volley queue, reads the id and requests the list from the server. When the response arrives it
 * is wrapped and parsed with Gson, and only then are the layout manager, adapter and both click
 * handlers built, so the list stays empty until a request succeeds. Item clicks and appointment
 * clicks both write into the intent's extras Bundle and hand it to the next screen. Appointments
 * first check for a stored user token and offer the login screen when there is none.
 */
package com.example.mrluo.spa.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.adapter.RecyclerViewGoodsListAdapter;
import com.example.mrluo.spa.entity.SellingDetail;
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.views.GoodsDetailActivity;
import com.example.mrluo.spa.views.IndentDetailActivity;
import com.example.mrluo.spa.views.LoginActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FragmentSellerList extends Fragment {
    private RecyclerView recycler_sell_goods;
    private RequestQueue requestQueue = null;
    private Gson gson = null;
    private List<SellingDetail.GoodsBean> sellingList = null;
    private RecyclerViewGoodsListAdapter goodsListAdapter;
    /**
     * Holds the host activity's intent extras. The click handlers add keys to this same object and
     * forward it, so the incoming entries travel along with them.
     */
    private Bundle bundle;
    /**
     * Stays empty unless the intent carries a non-empty id, and is then sent as an empty query
     * value.
     */
    private String id = "";
    private SharedPreferences sharedPreferences = null;
    /**
     * Keeps the last non-empty token that getToken has read.
     */
    private String token = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seller_list, container, false);
        // A new queue is built each time the view is created, and only serverGoodsList uses it.
        requestQueue = Volley.newRequestQueue(getActivity());
        initViews(view);
        initControl();
        return view;
    }

    private void initViews(View view) {
        recycler_sell_goods = ((RecyclerView) view.findViewById(R.id.recycler_sell_goods));
    }

    private void initControl() {
        bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            // Only a non-empty id replaces the default empty string.
            if (bundle.getString("id") != null && !(bundle.getString("id").equals(""))) {
                id = getActivity().getIntent().getExtras().getString("id");
            }
        } else {
            if (getActivity().getIntent().getStringExtra("id") != null && !(getActivity().getIntent().getStringExtra("id").equals(""))) {
                id = getActivity().getIntent().getExtras().getString("id");
            }
        }


        // The request is sent once per view creation, not again on resume.
        serverGoodsList();
    }

    private void serverGoodsList() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("加载中");
        // The dialog is dismissed on both the success path and the error path.
        progressDialog.show();
        String url = URL_Addr.APP_URL + "app/user/getproductlist?id=" + id;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                Log.d("sss=", s);
                // The server returns a bare array, so it is wrapped as the goods field of an
                // object: [{...}] becomes {goods:[{...}]}. Gson's lenient parsing accepts the
                // unquoted key.
                String goodsList = "{goods:" + s + "}";
                gson = new Gson();
                // A fresh list is made for each response, so the adapter and the click handlers
                // below all read this response's items.
                sellingList = new ArrayList<SellingDetail.GoodsBean>();
                SellingDetail sellingDetail = gson.fromJson(goodsList, SellingDetail.class);
                if (sellingList != null && sellingDetail != null) {

                    sellingList.addAll(sellingDetail.getGoods());

                }
                // The layout manager and adapter are set here, inside the callback, rather than in
                // initViews.
                recycler_sell_goods.setLayoutManager(new LinearLayoutManager(getActivity()));
                goodsListAdapter = new RecyclerViewGoodsListAdapter(sellingList, getActivity());
                recycler_sell_goods.setAdapter(goodsListAdapter);
                goodsListAdapter.setOnClick(new RecyclerViewGoodsListAdapter.OnClick() {
                    @Override
                    public void onClick(int position) {
                        // Positions come from the adapter and index the same list it was built
                        // with.
                        bundle.putString("productId", String.valueOf(sellingList.get(position).getId()));
                        bundle.putString("pid", String.valueOf(sellingList.get(position).getProductid()));

                        IntentUtil.startA(getActivity(), GoodsDetailActivity.class, bundle);
                    }
                });
                //预约
                goodsListAdapter.setAppointmentOnClick(new RecyclerViewGoodsListAdapter.AppointmentOnClick() {
                    @Override
                    public void appointmentOnClick(int position) {
                        // An empty token means no logged-in user. The dialog offers the login
                        // screen and does nothing on cancel.
                        if (getToken().equals("")) {
                            new android.support.v7.app.AlertDialog.Builder(getActivity())
                                    .setTitle("提示")
                                    .setMessage("你还未登录，是否去登录")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            IntentUtil.startA(getActivity(), LoginActivity.class);
                                        }
                                    })
                                    .setNegativeButton("取消", null)
                                    .show();

                        } else {

                            bundle.putString("pid", String.valueOf(sellingList.get(position).getProductid()));
                            bundle.putString("pphoto", String.valueOf(sellingList.get(position).getPphoto()));
                            bundle.putString("pname", String.valueOf(sellingList.get(position).getPname()));
                            // Cost is stored in hundredths, so 1999 gives "¥19.99".
                            bundle.putString("cost", "¥" + Double.parseDouble(String.valueOf(sellingList.get(position).getCost())) / 100);
                            IntentUtil.startA(getActivity(), IndentDetailActivity.class, bundle);
                        }

                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyEerroUtil volleyErrorUtil = new VolleyEerroUtil();
                volleyErrorUtil.getVolley(getActivity(), volleyError);
                progressDialog.dismiss();
            }
        });
        stringRequest.setTag("goodsListStringRequest");
        // Sets a 20-second timeout, zero retries and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Reads userToken from userInfoSp. An empty stored value leaves the field unchanged, so the
     * method returns the last token it saw, or "" if it has seen none yet.
     */
    public String getToken() {
        sharedPreferences = getActivity().getSharedPreferences("userInfoSp", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("userToken", "") == null || sharedPreferences.getString("userToken", "").equals("")) {
        } else {
            token = sharedPreferences.getString("userToken", "");
        }
        return token;
    }
}
