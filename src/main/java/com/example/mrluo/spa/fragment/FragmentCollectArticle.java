/*
 * Shows the articles the signed-in user has collected in a pull-to-refresh list. When the view is
 * created, initControl binds the views, builds a Volley queue and calls serverInit. serverInit
 * fetches the list using the token from getToken, parses the reply with Gson, and installs a new
 * adapter along with click and refresh handlers. A tapped row opens the article detail screen with
 * its id and URL, and a pull gesture repeats serverInit. The request carries a tag so that
 * onDestroyView can cancel it once the views it writes to are gone.
 */
package com.example.mrluo.spa.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.example.mrluo.spa.adapter.RecyclerViewArticleAdapter;
import com.example.mrluo.spa.entity.ArticleUtil;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.views.ActicleDetailActivity;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentCollectArticle extends Fragment {

    private PtrClassicFrameLayout classicFrameLayout;
    private RecyclerView recycler_collected_article;
    private SharedPreferences sharedPreferences =null;
    private RequestQueue requestQueue=null;
    private Gson gson=null;
    /**
     * Filled fresh on each successful response; the row click handler indexes it with the adapter
     * position, so it must be the same list the adapter was built with.
     */
    private List<ArticleUtil.RowsBean> articleList;
    private VolleyEerroUtil volleyErrorUtils=new VolleyEerroUtil();
    private RecyclerViewArticleAdapter recyclerViewArticleAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collect_article, container,false);
        initControl(view);
        return view;
    }


    private void initControl(View view){
        classicFrameLayout= (PtrClassicFrameLayout) view.findViewById(R.id.classicFrameLayout);
        recycler_collected_article= (RecyclerView) view.findViewById(R.id.recycler_collected_article);
        requestQueue=Volley.newRequestQueue(getActivity().getApplicationContext());
        serverInit();
        setRecycler();


    }

    private void serverInit(){
        // A new dialog is shown on every call, including each pull-to-refresh, and both the
        // success and the error listener dismiss it.
        final ProgressDialog progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("加载中");
        progressDialog.show();
        // getToken returns null when no token is stored, and string concatenation then puts the
        // text null into the query.
        String url = URL_Addr.APP_URL + "app/user/getardiclecollectByphone?token=" + getToken();
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                Log.d("sss=",s);

                // An empty body leaves the list, adapter and refresh handler as they were, though
                // the dialog has already been closed.
                if (!s.equals("")) {
                    // The server's bare JSON array is wrapped as the rows field of an object, so
                    // [{..},{..}] becomes {rows:[{..},{..}]}; Gson's lenient string parsing
                    // accepts the unquoted key and maps the array to ArticleUtil.getRows.
                    String outPut = "{rows:" + s + "}";
                    gson = new Gson();
                    articleList = new ArrayList<>();
                    ArticleUtil articleUtil = gson.fromJson(outPut, ArticleUtil.class);
                    articleList.addAll(articleUtil.getRows());
                    recycler_collected_article.setLayoutManager(new LinearLayoutManager(getActivity()));
                    recyclerViewArticleAdapter = new RecyclerViewArticleAdapter(getActivity(), articleList);
                    recycler_collected_article.setAdapter(recyclerViewArticleAdapter);
                    //条目点击
                    recyclerViewArticleAdapter.setOnClick(new RecyclerViewArticleAdapter.OnClick() {
                        @Override
                        public void onClick(int position) {
                            Intent intent = new Intent(getActivity(), ActicleDetailActivity.class);
                            // Concatenating with an empty string turns the id and the URL into
                            // strings; a null URL becomes the text null.
                            intent.putExtra("id", "" + articleList.get(position).getId());
                            intent.putExtra("artUrl", "" + articleList.get(position).getArtUrl());
                            startActivity(intent);
                        }
                    });
                    classicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
                        @Override
                        public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                            serverInit();
                            // serverInit only queues the request, so the header closes and the
                            // toast shows before the new data arrives.
                            classicFrameLayout.refreshComplete();
                            ToastUtil.show(getActivity(),"已加载");
                        }
                    });

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyErrorUtils.getVolley(getActivity(), volleyError);
                progressDialog.dismiss();
            }
        });

        stringRequest.setTag("getArticleCollectStringRequest");
        // Uses a 20 second timeout, zero retries and a backoff multiplier of 1; the override makes
        // the policy report a current retry count of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0,1.0f){
            @Override
            public int getCurrentRetryCount(){
                return 1;
            }
        });

        requestQueue.add(stringRequest);

    }

    private void setRecycler(){

    }

    @Override
    public void onDestroyView() {
        // Cancelling by the same tag stops Volley from delivering a pending response to views that
        // no longer exist.
        requestQueue.cancelAll("getArticleCollectStringRequest");
        super.onDestroyView();
    }



    /**
     * Reads userToken from the userInfoSp preferences and returns null when the key is absent or
     * holds an empty string.
     */
    public String getToken(){
        String usertoken =null;
        sharedPreferences=getActivity().getSharedPreferences("userInfoSp",Context.MODE_PRIVATE);
        if (sharedPreferences.getString("userToken","")!=null&&!sharedPreferences.getString("userToken","").equals("")){
            usertoken=sharedPreferences.getString("userToken","");
        }
        return usertoken;

    }
}
