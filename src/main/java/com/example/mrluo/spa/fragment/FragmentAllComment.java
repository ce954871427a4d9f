/*
 * Shows a shop's comments in a list. Each time the fragment starts, and on each pull-to-refresh
 * gesture, it sends a Volley GET with the shop id taken from the host activity's intent, parses
 * the JSON array with Gson and installs a fresh adapter. The pull-to-refresh container and the app
 * bar are looked up in the host activity rather than in this fragment's layout, so the activity
 * must provide them. View setup in onCreateView runs before onStart, and the request and its
 * callback rely on the queue and RecyclerView assigned there.
 */
package com.example.mrluo.spa.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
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
import com.example.mrluo.spa.adapter.RecyclerViewCommentAdapter;
import com.example.mrluo.spa.entity.CommentListUtils;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentAllComment extends Fragment {
    //店铺商品列表
    private RecyclerView recycler_goods;
    private AppBarLayout appBarLayout;

    /**
     * Rebuilt from scratch on every successful response, so old results are never merged with new
     * ones.
     */
    private List<CommentListUtils.CommentListBean> commentList;
    //下拉刷新
    private PtrClassicFrameLayout classicFrameLayout;
    private RecyclerViewCommentAdapter recyclerViewCommentAdapter;

    private LinearLayoutManager linearLayoutManager;

    private RequestQueue requestQueue = null;
    //错误处理类
    private VolleyEerroUtil volleyErrorUtils = new VolleyEerroUtil();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        initControl(view);
        return view;
    }

    private Gson gson = null;

    private void initControl(View view) {
        recycler_goods = (RecyclerView) view.findViewById(R.id.recycler_goods);
        // Looked up through getActivity, so these ids must exist in the host activity's layout,
        // and the fragment must already be attached when this runs.
        appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.goods_detail_appbar);
        classicFrameLayout = (PtrClassicFrameLayout) getActivity().findViewById(R.id.classicFrameLayout);
        // A new queue is created each time the view is created and stopped when the view goes.
        // serverComment needs it to be non-null, and it is, because onCreateView runs before onStart.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        classicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The request is only queued here. The toast and refreshComplete run at once, so
                // the refresh header closes before the data arrives.
                serverComment();
                ToastUtil.show(getActivity(), "已刷新");
                classicFrameLayout.refreshComplete();
            }
        });
    }

    @Override
    public void onStart() {
        // Reloads the comments every time the fragment becomes visible again, not only when it is
        // first created.
        serverComment();
        super.onStart();
    }

    private void serverComment() {
        // Requires the host activity's intent to carry extras with an "id" string, which is
        // appended unencoded as the shopid query value.
        String getCommentUrl = URL_Addr.APP_URL + "app/user/getEvaluatelistByid?shopid="+getActivity().getIntent().getExtras().getString("id");;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getCommentUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!response.equals("")) {
                    // The server returns a bare JSON array. Wrapping it as the value of a
                    // commentList key lets Gson map the whole body onto CommentListUtils. An empty
                    // body is ignored and leaves the current list on screen.
                    response = "{commentList:" + response + "}";
                    gson = new Gson();
                    commentList = new ArrayList<CommentListUtils.CommentListBean>();
                    CommentListUtils commentListUtils = gson.fromJson(response, CommentListUtils.class);

                    commentList.addAll(commentListUtils.getCommentList());

                    // The layout manager and adapter are replaced on each response rather than
                    // updating the existing adapter.
                    recycler_goods.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerViewCommentAdapter = new RecyclerViewCommentAdapter(getActivity(), commentList);
                    recycler_goods.setAdapter(recyclerViewCommentAdapter);

                    linearLayoutManager = (LinearLayoutManager) recycler_goods.getLayoutManager();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyErrorUtils.getVolley(getActivity(),error);
            }
        });
        stringRequest.setTag("commentInitStringRequest");
        // The initial timeout is 20000 ms, with a maximum of 0 retries and a backoff multiplier of
        // 1.0. The current retry count is always reported as 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        requestQueue.cancelAll("commentInitStringRequest");
        requestQueue.stop();
        super.onDestroyView();
    }
}
