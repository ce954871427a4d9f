/*
 * The seller's order list for one status page, with pull-to-refresh and per-row actions.
 * newInstance stores a type code that onCreate turns into statu, and onCreateView builds the
 * request queue and an adapter over sellerList, one list that the fragment and the adapter share.
 * When BasePageFragment finds the page showing, fetchData calls serverInit, which fetches this
 * status's orders with the seller token and shop id and refills sellerList in place. Row buttons
 * post an update or a delete through serverChangeOrder. On success the row is dropped and the new
 * count is broadcast as lengthDfw.
 */
package com.example.mrluo.spa.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.example.mrluo.spa.adapter.RecyclerViewServiceSellerAdapter;
import com.example.mrluo.spa.base.BasePageFragment;
import com.example.mrluo.spa.entity.SellerIndentdjd;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.views.CommentBackActivity;
import com.example.mrluo.spa.views.SellerOrderDetailActivity;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 卖家服务记录类，包括待接单，服务中，待回复，已完成
 */
public class FragmentServiceRecordSeller extends BasePageFragment {

    private RecyclerView recycler_service_record;
    /**
     * Replaced in onCreate by the type from the arguments, and compared against "djd" and "dhf" to
     * choose row actions.
     */
    private String type = "";
    /**
     * The page's status number, 1 待接单, 2 服务中, 3 待回复, 4 已完成, used both to load the page and
     * in the "lengthDfw" broadcast.
     */
    private int statu;
    private PtrClassicFrameLayout classicFrameLayout;
    private RecyclerViewServiceSellerAdapter recyclerViewServiceSellerAdapter;
    private VolleyEerroUtil volleyErrorUtils = null;
    private SharedPreferences sharedPreferences = null, sharedPreferences1 = null;
    /**
     * Shared with the adapter, which was given this same instance. serverInit and removeOrder
     * change it in place, so notifyDataSetChanged shows the new rows; assigning a new list object
     * here would leave the adapter on the old one.
     */
    private List<SellerIndentdjd.SellerListBean> sellerList = new ArrayList<>();
    private Gson gson;
    private RequestQueue requestQueue = null;
    /**
     * One intent is reused for every lengthDfw broadcast, and each send overwrites its length and
     * statu extras.
     */
    private Intent intent = new Intent();

    /**
     * Use this to build the fragment, because onCreate reads type from the arguments set here.
     */
    public static FragmentServiceRecordSeller newInstance(String type, Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        FragmentServiceRecordSeller fragmentServiceRecordSeller = new FragmentServiceRecordSeller();
        fragmentServiceRecordSeller.setArguments(bundle);
        return fragmentServiceRecordSeller;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
        // Maps the type to a page status by list position plus one. For example, "djd" gives 0 + 1
        // = 1, "dhf" gives 2 + 1 = 3, and a type not in the list gives -1 + 1 = 0.
        statu = Arrays.asList("djd", "dfw", "dhf", "ywc").indexOf(type) + 1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_record, container, false);
        // Built here, before onActivityCreated lets BasePageFragment call fetchData, so serverInit
        // finds a queue; each time the view is recreated, a new queue replaces the old one.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        initControl(view);
        return view;
    }

    private void initControl(View view) {
        recycler_service_record = view.findViewById(R.id.recycler_service_record);
        classicFrameLayout = view.findViewById(R.id.classicFrameLayout);
        volleyErrorUtils = new VolleyEerroUtil();
        // sellerInfoSp supplies sellerToken and shopId supplies id, both used in serverInit's URL;
        // a missing key becomes an empty string there.
        sharedPreferences = getActivity().getSharedPreferences("sellerInfoSp", Context.MODE_PRIVATE);
        sharedPreferences1 = getActivity().getSharedPreferences("shopId", Context.MODE_PRIVATE);
        setRecycler();
    }

    private void setRecycler() {
        recycler_service_record.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_service_record.setNestedScrollingEnabled(false);
        recyclerViewServiceSellerAdapter = new RecyclerViewServiceSellerAdapter(type, getActivity(), sellerList);
        recycler_service_record.setAdapter(recyclerViewServiceSellerAdapter);
        //立即接单
        recyclerViewServiceSellerAdapter.setOnClick(new RecyclerViewServiceSellerAdapter.OnClick() {
            @Override
            public void onClick(int position) {
                // Status 2 accepts the order, and the row leaves this page only once the server
                // answers "201".
                serverUpdateOrder(position, 2, "接单成功");
            }
        });
        //待接单时拒绝接单，待回复和已完成时删除订单
        recyclerViewServiceSellerAdapter.setOnClickRefuse(new RecyclerViewServiceSellerAdapter.OnClickRefuse() {
            @Override
            public void onClickRefuse(final int position) {
                // Only the djd page refuses at once, with status 9; other pages show a confirm
                // dialog and delete only when 确定 is pressed.
                if (type.equals("djd")) {
                    serverUpdateOrder(position, 9, "已拒绝接单");
                } else {
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("删除订单")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    serverDeleteOrder(position);
                                }
                            }).setNegativeButton("取消", null).show();
                }
            }
        });
        //结束服务
        recyclerViewServiceSellerAdapter.setOnClickEnd(new RecyclerViewServiceSellerAdapter.OnClickEnd() {
            @Override
            public void onClickEnd(int position) {
                // Status 4 ends the service; as with the other updates, the row is removed only on
                // a "201" reply.
                serverUpdateOrder(position, 4, "服务已结束");
            }
        });
        recyclerViewServiceSellerAdapter.setItemOnClick(new RecyclerViewServiceSellerAdapter.ItemOnClick() {
            @Override
            public void itemOnClick(int position) {
                // On the dhf page a tap opens CommentBackActivity with request code 1 and the row
                // position as a string, which onActivityResult uses to drop the row. On other
                // pages it opens the order detail with the order id and this page's type.
                if (type.equals("dhf")) {
                    Intent intent = new Intent(getActivity(), CommentBackActivity.class);
                    intent.putExtra("orderno", sellerList.get(position).getOrderno());
                    intent.putExtra("orderId", "" + sellerList.get(position).getId());
                    intent.putExtra("position", "" + position);
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(getActivity(), SellerOrderDetailActivity.class);
                    intent.putExtra("id", "" + sellerList.get(position).getId());
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            }
        });
        classicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reruns serverInit, and because the layout is refreshing, its response
                // also broadcasts the count and ends the refresh.
                serverInit();
            }
        });
    }

    /**
     * 本页的订单
     */
    private void serverInit() {
        // A new dialog is made on each call, and both the success and error listeners dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("加载中");
        progressDialog.show();
        // For example, token t and shop id 5 on the dhf page give
        // ...getorderByshopid?token=t&shopid=5&status=3.
        String url = URL_Addr.APP_URL + "app/user/getorderByshopid?token=" + sharedPreferences.getString("sellerToken", "") + "&shopid=" + sharedPreferences1.getString("id", "") + "&status=" + statu;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                // The reply is taken as a bare JSON array. Wrapping it under the key sellerList
                // lets Gson fill the SellerIndentdjd field of that name.
                String outPut = "{sellerList:" + s + "}";
                gson = new Gson();
                SellerIndentdjd sellerIndentdjd = gson.fromJson(outPut, SellerIndentdjd.class);
                // Clearing and then adding keeps the list object the adapter holds.
                sellerList.clear();
                sellerList.addAll(sellerIndentdjd.getSellerList());
                recyclerViewServiceSellerAdapter.notifyDataSetChanged();
                // Only a pull-to-refresh load broadcasts the count and shows the toast; a load
                // started by fetchData updates the list without either.
                if (classicFrameLayout.isRefreshing()) {
                    sendLength();
                    ToastUtil.show(getActivity(), "刷新完成");
                    classicFrameLayout.refreshComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                if (classicFrameLayout.isRefreshing()) {
                    classicFrameLayout.refreshComplete();
                }
                // The error is reported through VolleyEerroUtil after the dialog and the refresh
                // state are cleared, so the screen is not left waiting.
                volleyErrorUtils.getVolley(getActivity(), volleyError);
            }
        });
        // The tag lets RequestQueue.cancelAll remove these requests as a group.
        stringRequest.setTag("sellerServiceRecordStringRequest");
        // Timeout 20000 ms, zero retries, backoff multiplier 1.0.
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
     * 接单(2)，拒绝接单(9)，结束服务(4)
     */
    private void serverUpdateOrder(int position, int status, String message) {
        // The order id is read from the row at send time; for example, a row with id 12 and status
        // 9 posts to app/user/updateorder?orderid=12&status=9.
        serverChangeOrder(position, "app/user/updateorder?orderid=" + sellerList.get(position).getId() + "&status=" + status, message);
    }

    /**
     * 删除订单
     */
    private void serverDeleteOrder(int position) {
        // Like the update path, it sends only the order id of the row now at position.
        serverChangeOrder(position, "app/user/deleteshoporder?orderid=" + sellerList.get(position).getId(), "订单删除成功");
    }

    /**
     * Shared by update and delete: it sends a POST with its parameters in the query string. On
     * "201" the row at position is removed and message is shown; on "500" a server error toast
     * appears; any other reply changes nothing.
     */
    private void serverChangeOrder(final int position, String path, final String message) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_Addr.APP_URL + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s.equals("201")) {
                    // position was captured when the request was sent, so the row removed is
                    // whichever one sits at that index when the answer arrives.
                    removeOrder(position);
                    ToastUtil.show(getActivity(), message);
                } else if (s.equals("500")) {
                    ToastUtil.show(getActivity(), "服务器错误，请稍后再试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyErrorUtils.getVolley(getActivity(), volleyError);
            }
        });
        stringRequest.setTag("sellerChangeOrderStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    private void removeOrder(int position) {
        // Removes by index, so position must be within the current list size; the count is
        // broadcast after the removal.
        sellerList.remove(position);
        recyclerViewServiceSellerAdapter.notifyDataSetChanged();
        sendLength();
    }

    private void sendLength() {
        // Receivers get length, the list size after the change, and statu, which says which page
        // sent it; for example, length 3 with statu 2 comes from the dfw page.
        intent.setAction("lengthDfw");
        intent.putExtra("length", sellerList.size());
        intent.putExtra("statu", statu);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void fetchData() {
        // BasePageFragment calls this each time the page becomes visible with its view ready, so
        // every visit reloads the list.
        serverInit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the reply screen opened with request code 1 counts, and only result code 2 removes
        // a row; the position arrives as a decimal string and is parsed before the removal.
        if (requestCode == 1 && resultCode == 2) {
            removeOrder(Integer.parseInt(data.getStringExtra("position")));
        }
    }
}
