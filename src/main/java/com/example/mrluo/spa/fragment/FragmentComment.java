/*
 * Shows the reviews for one product of one shop inside a host activity that owns an app bar and a
 * pull-to-refresh layout. initControl looks up those two views in the activity, builds a Volley
 * queue and sets the refresh handler. On each start, serverComment reads the shop and product ids
 * from the activity's intent extras, parses the reply with Gson and installs a new adapter. When
 * scrolling stops with no row fully visible, the app bar is expanded again.
 */
package com.example.mrluo.spa.fragment;

import android.content.Intent;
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

public class FragmentComment extends Fragment {
    private RecyclerView recycler_goods;
    private AppBarLayout appBarLayout;
    private RequestQueue requestQueue=null;
    private VolleyEerroUtil volleyErrorUtils=new VolleyEerroUtil();
    private Gson gson=null;
    private List<CommentListUtils.CommentListBean> commentList;
    private Intent intent=null;
    private RecyclerViewCommentAdapter recyclerViewCommentAdapter;
    private LinearLayoutManager linearLayoutManager;
    private String[] imgUrl;
    private PtrClassicFrameLayout classicFrameLayout;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment,container,false);
        initControl(view);

        return view;
    }


    private void initControl(View view){
        recycler_goods= (RecyclerView) view.findViewById(R.id.recycler_goods);
        // These ids are looked up in the activity's layout rather than the fragment's, so the host
        // must contain goods_detail_appbar and classicFrameLayout; a missing id gives null, and
        // setPtrHandler below then throws.
        appBarLayout= (AppBarLayout) getActivity().findViewById(R.id.goods_detail_appbar);
        classicFrameLayout= (PtrClassicFrameLayout) getActivity().findViewById(R.id.classicFrameLayout);
        requestQueue=Volley.newRequestQueue(getActivity().getApplicationContext());
        classicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // serverComment only queues the request, so the toast and refreshComplete run
                // before the reviews come back.
                serverComment();
                ToastUtil.show(getActivity(),"已刷新");
                classicFrameLayout.refreshComplete();
            }
        });
    }


    private void serverComment(){
        // The activity must have been started with extras holding id and pid as strings; getExtras
        // returns null when the intent carries no extras.
        String url=URL_Addr.APP_URL + "app/user/getEvaluatelistByid?shopid="+getActivity().getIntent().getExtras().getString("id")+"&productid="+getActivity().getIntent().getExtras().getString("pid");
        StringRequest stringRequest=new StringRequest(StringRequest.Method.GET, url , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (!s.equals("")){
                    // Wraps the bare array so that [{...}] becomes {commentList:[{...}]}, which
                    // Gson's lenient parsing maps to CommentListUtils.getCommentList.
                    String outPut="{commentList:"+s+"}";
                    gson=new Gson();
                    commentList=new ArrayList<>();
                    CommentListUtils commentListUtils=gson.fromJson(outPut,CommentListUtils.class);
                    commentList.addAll(commentListUtils.getCommentList());
                    recycler_goods.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerViewCommentAdapter=new RecyclerViewCommentAdapter(getActivity(),commentList);
                    recycler_goods.setAdapter(recyclerViewCommentAdapter);
                    linearLayoutManager= (LinearLayoutManager) recycler_goods.getLayoutManager();
                    // A new listener is added on each successful response, and the earlier ones
                    // stay registered on the same RecyclerView.
                    recycler_goods.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            if (newState==RecyclerView.SCROLL_STATE_IDLE){
                                // Returns RecyclerView.NO_POSITION, which is -1, when no item is
                                // fully on screen, for example with one review taller than the
                                // view or an empty list; only then is the app bar expanded, with
                                // animation.
                                int firstVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                                if (firstVisiblePosition < 0) {
                                    appBarLayout.setExpanded(true, true);
                                }
                            }

                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors go only to VolleyEerroUtil; no dialog or list state changes here.
                volleyErrorUtils.getVolley(getActivity(),volleyError);
            }
        });
        stringRequest.setTag("commentInitStringRequest");
        // Uses a 20 second timeout, zero retries and a backoff multiplier of 1, with the override
        // reporting a retry count of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20*1000,0,1.0f){
            @Override
            public int getCurrentRetryCount(){
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    private void clickListener(){
        recyclerViewCommentAdapter.setImageClick1(new RecyclerViewCommentAdapter.ImageClick1() {
            @Override
            public void imageClick1(int position) {
            }
        });


        recyclerViewCommentAdapter.setImageClick2(new RecyclerViewCommentAdapter.ImageClick2() {
            @Override
            public void imageClick2(int position) {

                intent=new Intent();


            }
        });

        recyclerViewCommentAdapter.setImageClick3(new RecyclerViewCommentAdapter.ImageClick3() {
            @Override
            public void imageClick3(int position) {

            }
        });

        recyclerViewCommentAdapter.setImageClick4(new RecyclerViewCommentAdapter.ImageClick4() {
            @Override
            public void imageClick4(int position) {

            }
        });


    }

    @Override
    public void onStart() {
        // Runs on every start, so returning to this screen reloads the reviews and installs a
        // fresh adapter.
        serverComment();
        super.onStart();
    }
}
