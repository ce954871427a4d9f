/*
 * Shows one tab of the user's order list, chosen by the "type" argument ("dfw", "fwz", "dpj" or
 * "ywc"). It fetches orders of the matching status (1 to 4) from the server with Volley and binds
 * them to a RecyclerView through RecyclerViewServiceAdapter. fetchData, which overrides the base
 * page hook, picks one of four loaders. Each loader parses the reply into the shared dfwList,
 * builds a fresh adapter, wires the item callbacks and installs a pull-to-refresh handler that
 * calls the same loader again. Item actions (cancel, start service, delete, comment) post to
 * update or cancel endpoints, remove the row from dfwList by position and send a "lengthDfw"
 * broadcast with the remaining count and a status code. onActivityResult reacts to the detail and
 * comment screens by cancelling or reloading.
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
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.adapter.RecyclerViewServiceAdapter;
import com.example.mrluo.spa.base.BasePageFragment;
import com.example.mrluo.spa.entity.OrderStatus;
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.views.CommentRightNowActivity;
import com.example.mrluo.spa.views.IndentDetailActivity;
import com.example.mrluo.spa.views.LoginActivity;
import com.example.mrluo.spa.views.UserOrderDetailActivity;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机服务记录类，包括待服务，服务中，待评论，已完成
 */
public class FragmentServiceRecord extends BasePageFragment {

    private RecyclerView recycler_service_record;
    /**
     * Tab code read from the arguments in onCreate. fetchData compares it against four fixed
     * codes, and any other value loads nothing. It is also passed to every adapter so rows can
     * render per tab.
     */
    private String type="";
    private PtrClassicFrameLayout classicFrameLayout;
    private RecyclerViewServiceAdapter recyclerViewServiceAdapter;
    private VolleyEerroUtil volleyErrorUtils = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Rows of the current tab. Each load replaces this with a new list and hands that same
     * instance to a new adapter, so later removals by position show up after notifyDataSetChanged.
     */
    private List<OrderStatus.DfwListBean> dfwList = new ArrayList<>();
    private Gson gson;
    private String token="";
    private TextView text_notify;
    /**
     * Set only by newInstance, not through the arguments bundle. It is used only as the context
     * for the "refresh finished" toast.
     */
    private Activity mActivity;
    private RequestQueue requestQueue=null;
    /**
     * One Intent reused for every "lengthDfw" broadcast. Each send overwrites the action and the
     * "length" and "statu" extras before broadcasting.
     */
    private Intent intent=new Intent();
    /**
     * Becomes 5 only when the comment screen returns result 5. It is never reset, so from then on
     * every serverWaitComment load also broadcasts the count.
     */
    private int resultcode;

    /**
     * Factory that stores the tab code in the arguments bundle so onCreate can read it back. The
     * activity is assigned directly to the field.
     */
    public static FragmentServiceRecord newInstance(String type, Activity mActivity){
        Bundle bundle=new Bundle();
        bundle.putString("type",type);
        FragmentServiceRecord fragmentServiceRecord=new FragmentServiceRecord();
        fragmentServiceRecord.setArguments(bundle);
        fragmentServiceRecord.mActivity=mActivity;
        return fragmentServiceRecord;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null here when the fragment was built by newInstance, which always
        // sets a bundle containing "type".
        type=getArguments().getString("type");

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_service_record,container,false);
        //项目使用了volley网络请求框架
        requestQueue= Volley.newRequestQueue(getActivity().getApplicationContext());
        // Binds the views before any loader can touch recycler_service_record, classicFrameLayout
        // or text_notify.
        initControl(view);
        return view;
    }

    private void initControl(View view) {
        //初始化控件
        recycler_service_record=view.findViewById(R.id.recycler_service_record);
        classicFrameLayout=view.findViewById(R.id.classicFrameLayout);
        text_notify=view.findViewById(R.id.text_notify);
        // Shared error handler. Every error listener below hands the VolleyError to it.
        volleyErrorUtils=new VolleyEerroUtil();
        setRecycler();
        initDatas();
    }

    private void setRecycler(){

    }

    private void initDatas(){

    }

    /**
     * 待评论
     */
    private void serverWaitComment(){
        // Loads status 3 orders for the comment tab. The progress dialog stays up until either the
        // response or the error listener dismisses it.
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("加载中");
        progressDialog.show();
        String url=URL_Addr.APP_URL + "app/user/getmyorderByphone?token="+getToken()+"&status=3";
        StringRequest stringRequest =new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                // An empty body skips rebuilding the list and adapter, so the rows from the
                // previous load stay visible. The refresh handler below is still installed.
                if(!s.equals("")){
                    // The server replies with a bare JSON array, so it is wrapped as an object
                    // whose dfwList key Gson maps onto OrderStatus. For example, "[{..},{..}]"
                    // becomes "{dfwList:[{..},{..}]}" and getDfwList yields two beans. Gson's
                    // fromJson reads leniently, which accepts the unquoted key.
                    String outPut="{dfwList:"+s+"}";
                    gson=new Gson();
                    // A fresh list, so the adapter from the previous load keeps its own list until
                    // it is replaced below.
                    dfwList=new ArrayList<>();
                    OrderStatus orderStatus= gson.fromJson(outPut,OrderStatus.class);
                    dfwList.addAll(orderStatus.getDfwList());
                    // The count is broadcast only after the comment screen has returned result 5
                    // at least once. In that case it carries the freshly loaded size with statu 3.
                    if(resultcode==5){
                        intent.setAction("lengthDfw");
                        intent.putExtra("length",dfwList.size());
                        intent.putExtra("statu",3);
                        getActivity().sendBroadcast(intent);
                    }
                    // reverseLayout is true, so position 0 sits at the bottom. Server order [A, B,
                    // C] is shown with C on top.
                    recycler_service_record.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,true));
                    recycler_service_record.setNestedScrollingEnabled(false);
                    recyclerViewServiceAdapter=new RecyclerViewServiceAdapter(type,dfwList,getActivity());
                    recycler_service_record.setAdapter(recyclerViewServiceAdapter);
                    recyclerViewServiceAdapter.notifyDataSetChanged();
                    // Tapping a row opens the comment screen with request code 5. onActivityResult
                    // reloads this tab when it returns 5.
                    recyclerViewServiceAdapter.setOnClick(new RecyclerViewServiceAdapter.OnClick() {
                        @Override
                        public void onClick(int position) {
                            Intent intent=new Intent(getActivity(), CommentRightNowActivity.class);
                            intent.putExtra("orderNo",dfwList.get(position).getOrderno());
                            // Shop and product ids are turned into Strings by concatenating "", so
                            // the receiver reads them as String extras.
                            intent.putExtra("shopId",dfwList.get(position).getShopid()+"");
                            intent.putExtra("productId",dfwList.get(position).getPid()+"");
                            startActivityForResult(intent,5);
                        }
                    });
                    // Deleting on this tab goes through serverDpjDeleteIndent, which posts status
                    // 7.
                    recyclerViewServiceAdapter.setDeleteIndent(new RecyclerViewServiceAdapter.DeleteIndent() {
                        @Override
                        public void deleteIndent(int position) {
                            serverDpjDeleteIndent(position);
                        }
                    });
                }
                // Installed after every response, replacing the previous handler. It starts a new
                // asynchronous load and then, at once, broadcasts the size dfwList has before that
                // load returns. It then shows the toast and ends the refresh indicator.
                classicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        serverWaitComment();
                        intent.setAction("lengthDfw");
                        intent.putExtra("length",dfwList.size());
                        intent.putExtra("statu",3);
                        getActivity().sendBroadcast(intent);
                        ToastUtil.show(mActivity,"刷新完成");
                        classicFrameLayout.refreshComplete();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The dialog is dismissed after the error has been handed to the shared handler.
                volleyErrorUtils.getVolley(getActivity(),volleyError);
                progressDialog.dismiss();
            }
        });
        // This tag is also used by serverFinish, so anything that selects requests by this tag
        // matches both.
        stringRequest.setTag("serverYwcStringRequest");
        // 20000 ms timeout, zero retries and a backoff multiplier of 1.0. A request that times out
        // therefore goes to the error listener. The override only changes what
        // getCurrentRetryCount reports. The same policy is repeated on every request here.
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
     * 删除已完成订单
     */
    private void serverDeleteIndent(final int position){
        // Posts status 8 for the completed-tab row at position. Only "201" and "500" get a
        // reaction, and any other reply is ignored.
        String url=URL_Addr.APP_URL + "app/user/updateorder?orderid="+dfwList.get(position).getId()+"&status=8";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if(s.equals("201")){
                    // Removes the row by the position captured when delete was tapped. Deleting
                    // position 1 of [A, B, C] leaves [A, C] and broadcasts length 2 with statu 4.
                    dfwList.remove(position);
                    intent.setAction("lengthDfw");
                    intent.putExtra("length",dfwList.size());
                    intent.putExtra("statu",4);
                    getActivity().sendBroadcast(intent);
                    recyclerViewServiceAdapter.notifyDataSetChanged();
                    ToastUtil.show(getActivity(),"订单删除成功");
                }else if(s.equals("500")){
                    ToastUtil.show(getActivity(),"服务器错误，请稍后再试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyErrorUtils.getVolley(getActivity(),volleyError);
            }
        });
        // Distinct tag for the completed-tab delete request.
        stringRequest.setTag("deleteStringRequest");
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
     * 删除待评价订单
     */
    private void serverDpjDeleteIndent(final int position){
        // Same flow as serverDeleteIndent, but it posts status 7 and broadcasts statu 3 for the
        // comment tab.
        String url=URL_Addr.APP_URL + "app/user/updateorder?orderid="+dfwList.get(position).getId()+"&status=7";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if(s.equals("201")){
                    // Removal happens before the broadcast, so "length" is the count after the
                    // delete.
                    dfwList.remove(position);
                    intent.setAction("lengthDfw");
                    intent.putExtra("length",dfwList.size());
                    intent.putExtra("statu",3);
                    getActivity().sendBroadcast(intent);
                    recyclerViewServiceAdapter.notifyDataSetChanged();
                    ToastUtil.show(getActivity(),"订单删除成功");
                }else if(s.equals("500")){
                    ToastUtil.show(getActivity(),"服务器错误，请稍后再试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyErrorUtils.getVolley(getActivity(),volleyError);
            }
        });
        stringRequest.setTag("deleteDpjStringRequest");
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
     * 已完成订单
     */
    private void serverFinish(){
        // Loads status 4 orders for the completed tab. Unlike serverWaitComment, there is no
        // empty-body check, so any reply body is parsed.
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("加载中");
        progressDialog.show();
        String url=URL_Addr.APP_URL + "app/user/getmyorderByphone?token="+getToken()+"&status=4";
        StringRequest stringRequest =new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                String outPut="{dfwList:"+s+"}";
                gson=new Gson();
                dfwList=new ArrayList<>();
                OrderStatus orderStatus= gson.fromJson(outPut,OrderStatus.class);
                dfwList.addAll(orderStatus.getDfwList());
                recycler_service_record.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,true));
                recycler_service_record.setNestedScrollingEnabled(false);
                // The adapter is given the new list, so the delete and click callbacks below index
                // the same rows it displays.
                recyclerViewServiceAdapter=new RecyclerViewServiceAdapter(type,dfwList,getActivity());
                recycler_service_record.setAdapter(recyclerViewServiceAdapter);
                recyclerViewServiceAdapter.notifyDataSetChanged();
                // Deleting here goes through serverDeleteIndent, which posts status 8 and
                // broadcasts statu 4.
                recyclerViewServiceAdapter.setDeleteIndent(new RecyclerViewServiceAdapter.DeleteIndent() {
                    @Override
                    public void deleteIndent(int position) {
                        serverDeleteIndent(position);
                    }
                });
                recyclerViewServiceAdapter.setOnClick(new RecyclerViewServiceAdapter.OnClick() {
                    @Override
                    public void onClick(int position) {
                        // Rows whose status is 4 open the comment screen, started through the
                        // activity without a request code, so no result comes back here. Any other
                        // status opens the order detail screen with the id as a String.
                        if(dfwList.get(position).getStatus()==4){
                            Intent intent=new Intent(getActivity(), CommentRightNowActivity.class);
                            intent.putExtra("orderNo",dfwList.get(position).getOrderno());
                            intent.putExtra("shopId",dfwList.get(position).getShopid()+"");
                            intent.putExtra("productId",dfwList.get(position).getPid()+"");
                            getActivity().startActivity(intent);
                        }else{
                            Intent intent=new Intent(getActivity(), UserOrderDetailActivity.class);
                            intent.putExtra("id",""+dfwList.get(position).getId());
                            startActivity(intent);
                        }

                    }
                });
                // Same refresh pattern as the other tabs. The count sent is the size before the
                // new load completes, with statu 4.
                classicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        serverFinish();
                        intent.setAction("lengthDfw");
                        intent.putExtra("length",dfwList.size());
                        intent.putExtra("statu",4);
                        getActivity().sendBroadcast(intent);
                        ToastUtil.show(mActivity,"刷新完成");
                        classicFrameLayout.refreshComplete();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                volleyErrorUtils.getVolley(getActivity(),volleyError);
            }
        });
        // Shares its tag with serverWaitComment.
        stringRequest.setTag("serverYwcStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 服务中的订单
     */
    private void serverStartServer(){
        // Loads status 2 orders for the in-service tab. No click, delete or cancel callbacks are
        // wired on this tab.
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("加载中");
        progressDialog.show();
        String url=URL_Addr.APP_URL + "app/user/getmyorderByphone?token="+getToken()+"&status=2";
        StringRequest stringRequest =new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();

                String outPut="{dfwList:"+s+"}";
                gson=new Gson();
                dfwList=new ArrayList<>();
                OrderStatus orderStatus= gson.fromJson(outPut,OrderStatus.class);
                dfwList.addAll(orderStatus.getDfwList());
                // The adapter is rebuilt once for each row whose status is 3, and always over the
                // whole list. With statuses [2, 3, 3] it is built twice and all three rows show.
                // With [2, 2] nothing is bound and the previous adapter stays.
                if(dfwList.size()!=0){
                    for(int i=0;i<dfwList.size();i++){
                        if(dfwList.get(i).getStatus()==3){
                            recycler_service_record.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,true));
                            recycler_service_record.setNestedScrollingEnabled(false);
                            recyclerViewServiceAdapter=new RecyclerViewServiceAdapter(type,dfwList,getActivity());
                            recycler_service_record.setAdapter(recyclerViewServiceAdapter);
                            recyclerViewServiceAdapter.notifyDataSetChanged();
                        }
                    }
                }else{
                    // An empty result still binds an adapter over the empty list, so rows from an
                    // earlier load disappear.
                    recycler_service_record.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,true));
                    recycler_service_record.setNestedScrollingEnabled(false);
                    recyclerViewServiceAdapter=new RecyclerViewServiceAdapter(type,dfwList,getActivity());
                    recycler_service_record.setAdapter(recyclerViewServiceAdapter);
                    recyclerViewServiceAdapter.notifyDataSetChanged();
                }
                // Reloads this tab. It then broadcasts the pre-reload size with statu 2.
                classicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        serverStartServer();
                        intent.setAction("lengthDfw");
                        intent.putExtra("length",dfwList.size());
                        intent.putExtra("statu",2);
                        getActivity().sendBroadcast(intent);
                        ToastUtil.show(mActivity,"刷新完成");
                        classicFrameLayout.refreshComplete();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                volleyErrorUtils.getVolley(getActivity(),volleyError);
            }
        });
        // Shares its tag with serverWaitServer.
        stringRequest.setTag("dfwStringRequest");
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
     * 待服务
     */
    private void serverWaitServer(){
        // Loads status 1 orders for the awaiting-service tab. fetchData shows text_notify only for
        // this tab.
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("加载中");
        progressDialog.show();
        String url=URL_Addr.APP_URL + "app/user/getmyorderByphone?token="+getToken()+"&status=1";
        StringRequest stringRequest =new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                String outPut="{dfwList:"+s+"}";
                gson=new Gson();
                dfwList=new ArrayList<>();
                OrderStatus orderStatus= gson.fromJson(outPut,OrderStatus.class);
                dfwList.addAll(orderStatus.getDfwList());
                recycler_service_record.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,true));
                recycler_service_record.setNestedScrollingEnabled(false);
                recyclerViewServiceAdapter=new RecyclerViewServiceAdapter(type,dfwList,getActivity());
                recycler_service_record.setAdapter(recyclerViewServiceAdapter);
                recyclerViewServiceAdapter.notifyDataSetChanged();
                // Opens the order detail screen with request code 1, passing the order id and
                // position as Strings. A result code of 2 makes onActivityResult cancel that same
                // position.
                recyclerViewServiceAdapter.setOnClick(new RecyclerViewServiceAdapter.OnClick() {
                    @Override
                    public void onClick(int position) {
                        Intent intent=new Intent(getActivity(), IndentDetailActivity.class);
                        intent.putExtra("code","dfw");
                        intent.putExtra("orderId",""+dfwList.get(position).getId());
                        intent.putExtra("position",""+position);
                        startActivityForResult(intent,1);
                    }
                });
                // Asks for confirmation first. Only the positive button calls serverCancel, and
                // the negative button just closes the dialog.
                recyclerViewServiceAdapter.setCancelService(new RecyclerViewServiceAdapter.CancelService() {
                    @Override
                    public void cancelService(final int position) {
                        new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("取消订单")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        serverCancel(position);
                                    }
                                }).setNegativeButton("取消",null).show();


                    }
                });
                // Starting service goes through serverServiceNow, which moves the order to status
                // 3.
                recyclerViewServiceAdapter.setStartService(new RecyclerViewServiceAdapter.StartService() {
                    @Override
                    public void startService(int position) {
                        serverServiceNow(position);
                    }
                });
                // Reloads this tab. It then broadcasts the pre-reload size with statu 1.
                classicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
                    @Override
                    public void onRefreshBegin(PtrFrameLayout frame) {
                        serverWaitServer();
                        intent.setAction("lengthDfw");
                        intent.putExtra("length",dfwList.size());
                        intent.putExtra("statu",1);
                        getActivity().sendBroadcast(intent);
                        ToastUtil.show(mActivity,"刷新完成");
                        classicFrameLayout.refreshComplete();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                volleyErrorUtils.getVolley(getActivity(),volleyError);
            }
        });
        stringRequest.setTag("dfwStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    private void serverServiceNow(final int position){
        // Posts status 3 for the row at position, the status the comment tab loads. "201" and
        // "500" are tested by two separate ifs, and other replies are ignored.
        String url=URL_Addr.APP_URL + "app/user/updateorder?orderid="+dfwList.get(position).getId()+"&status=3";
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if(s.equals("201")){
                    ToastUtil.show(getActivity(),"服务已开始");
                    // The broadcast goes out before the removal, so with three rows it reports 3
                    // with statu 1, and only then does the list shrink to 2.
                    intent.setAction("lengthDfw");
                    intent.putExtra("length",dfwList.size());
                    intent.putExtra("statu",1);
                    getActivity().sendBroadcast(intent);
                    dfwList.remove(position);
                    recyclerViewServiceAdapter.notifyDataSetChanged();
                    // A full reload follows, replacing dfwList and the adapter with the server's
                    // current status 1 list.
                    serverWaitServer();
                }
                if(s.equals("500")){
                    ToastUtil.show(getActivity(),"服务器错误，请稍后再试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyErrorUtils.getVolley(getActivity(),volleyError);
            }
        });
        stringRequest.setTag("sellerServiceNowStringRequest");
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
     * 取消订单请求
     */
    private void serverCancel(final int position){
        // Cancels through a separate endpoint that takes the token and the order id. Each known
        // reply code gets its own dialog, and any other reply shows nothing.
        String url=URL_Addr.APP_URL + "app/user/cancelOrder?token="+getToken()+"&orderid="+dfwList.get(position).getId();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if(s.equals("201")){
                    // The row is removed and the count is broadcast only when the user presses the
                    // positive button. Pressing "取消" leaves the row displayed until the next load.
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("订单取消成功")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dfwList.remove(position);
                                    intent.setAction("lengthDfw");
                                    intent.putExtra("length",dfwList.size());
                                    intent.putExtra("statu",1);
                                    getActivity().sendBroadcast(intent);
                                    recyclerViewServiceAdapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton("取消",null).show();

                }else if(s.equals("204")){
                    // Offers to open LoginActivity, per the dialog's message that the user is not
                    // logged in.
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("当前未登录，是否去登录")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    IntentUtil.startA(getActivity(),LoginActivity.class);
                                }
                            }).setNegativeButton("取消",null).show();
                }else if(s.equals("202")){
                    // Informational only; both buttons just dismiss the dialog.
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("订单取消失败，请稍后重试")
                            .setPositiveButton("确定", null).setNegativeButton("取消",null).show();
                }else if(s.equals("500")){
                    // Informational only; the list is left unchanged.
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("服务器错误，请稍后重试")
                            .setPositiveButton("确定", null).setNegativeButton("取消", null).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyErrorUtils.getVolley(getActivity(),volleyError);
            }
        });
        stringRequest.setTag("cancelServiceStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    public String getToken() {
        // Reads "userToken" from the private "userInfoSp" preferences. It returns the stored
        // value, or null when the key is absent or holds "" (for example, a stored "" yields
        // null).
        String token=null;
        sharedPreferences=getActivity().getSharedPreferences("userInfoSp", Context.MODE_PRIVATE);
        if(sharedPreferences.getString("userToken","")!=null
                && !sharedPreferences.getString("userToken","").equals("")){
            token=sharedPreferences.getString("userToken","");
        }
        return token;
    }

    @Override
    public void fetchData() {
        // Separate ifs, but type equals at most one code, so at most one loader runs. An unknown
        // type leaves the list empty.
        if(type.equals("dfw")){
            text_notify.setVisibility(View.VISIBLE);
            serverWaitServer();
        }
        if(type.equals("fwz")){
            serverStartServer();
        }
        if(type.equals("dpj")){
            serverWaitComment();
        }
        if(type.equals("ywc")){
            serverFinish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen opened from the awaiting-service tab returned 2. The position String
        // put in at launch is parsed back to an int and that row is cancelled, so data must carry
        // a numeric "position" extra.
        if(requestCode==1 && resultCode==2){
            if(type.equals("dfw")){
                serverCancel(Integer.parseInt(data.getStringExtra("position")));
            }
        }
        // The comment screen returned 5. The code is remembered so the reload broadcasts the new
        // count, and only the comment tab reloads.
        if(requestCode==5 && resultCode==5){
            resultcode=resultCode;
            if(type.equals("dpj")){
                serverWaitComment();
            }
        }
    }
}
