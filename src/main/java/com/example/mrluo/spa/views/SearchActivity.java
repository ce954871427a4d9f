/*
 * Searches articles and shops for the text in the search box and shows both in one list. A
 * non-empty edit or a tap on the search icon fires two OkHttp GETs at once. Each reply is handed
 * to the UI thread, where it replaces articleList or shopList and rebuilds the whole adapter from
 * both current lists. The adapter shows up to ten shops above the matching articles, and tapping a
 * row opens the shop's goods list or the article detail with that row's id. Replies can arrive in
 * either order, so a list whose reply has not come yet is passed as it stands, possibly null.
 */
package com.example.mrluo.spa.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.adapter.RecyclerViewSearchAdapter;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.entity.ArticleUtil;
import com.example.mrluo.spa.entity.ShopListUtils;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back_search, img_search;
    private RecyclerView recycler_search;
    private TextView text_nothing;
    private EditText edit_search;
    private RecyclerViewSearchAdapter recyclerViewSearchAdapter;
    private RequestQueue requestQueue = null;
    private VolleyEerroUtil volleyErrorUtils = new VolleyEerroUtil();
    private Gson gson;
    /**
     * Latest shop results, replaced as a whole by each shop reply and null until the first one
     * arrives.
     */
    private List<ShopListUtils.ShopListBean> shopList;
    /**
     * Rebuilt on each request so the coordinates from the launching intent are added only when
     * both are present.
     */
    private String shopUrl;
    /**
     * Latest article results, replaced as a whole by each article reply and null until the first
     * one arrives.
     */
    private List<ArticleUtil.RowsBean> articleList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_search);
        requestQueue = Volley.newRequestQueue(getBaseContext());
    }

    @Override
    protected void initViews() {

        back_search = (ImageView) findViewById(R.id.back_search);
        recycler_search = (RecyclerView) findViewById(R.id.recycler_search);
        text_nothing = (TextView) findViewById(R.id.text_nothing);
        edit_search = (EditText) findViewById(R.id.edit_search);
        img_search = (ImageView) findViewById(R.id.img_search);
        edit_search.addTextChangedListener(new TextChange());
    }

    /**
     * Builds a new adapter on every reply instead of updating the old one, passing both lists and
     * the search text as it is at that moment. The count methods below read the activity's fields
     * and treat null as zero rows.
     */
    private void setRecycler() {
        recycler_search.setLayoutManager(new LinearLayoutManager(this));


        recyclerViewSearchAdapter = new RecyclerViewSearchAdapter(articleList, getBaseContext() , edit_search.getText().toString(), shopList) {

            @Override
            public TopViewHolder onCreateToprViewHolder(ViewGroup parent, int viewType) {
                View vi = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_fragment_main_list, parent, false);

                return new TopViewHolder(vi);
            }

            @Override
            public BottomViewHolder onCreateBottomViewHolder(ViewGroup parent, int viewType) {
                View vi = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_fragment_collect, parent, false);

                return new BottomViewHolder(vi);
            }

            @Override
            public void onBindTopViewHolder(TopViewHolder holder, final int position) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click handler reads shopList when the row is tapped, so the position
                        // indexes the list the activity holds at that time.
                        Intent intent = new Intent(SearchActivity.this.getBaseContext(), SellGoodsListActivity.class);
                        intent.putExtra("id", shopList.get(position).getId() + "");
                        SearchActivity.this.startActivity(intent);
                    }
                });
            }

            @Override
            public void onBindBottomViewHolder(BottomViewHolder holder, final int position) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(SearchActivity.this.getBaseContext(), ActicleDetailActivity.class);
                        intent.putExtra("id", articleList.get(position).getId() + "");
                        intent.putExtra("artUrl", articleList.get(position).getArtUrl());
                        SearchActivity.this.startActivity(intent);
                    }
                });
            }


            @Override
            public int getTopViewCount() {
                // Caps the shop rows at ten: 14 shops give 10, 3 give 3, and a null list gives 0.
                if (shopList != null && shopList.size() >= 10) {
                    return 10;
                } else {
                    if (shopList != null && shopList.size() < 10) {
                        return shopList.size();
                    } else {
                        return 0;
                    }
                }
            }

            @Override
            public int getBottomViewCount() {

                // Every article gets a row, and a null or empty list gives 0.
                if (articleList != null && articleList.size() > 0) {
                    return articleList.size();
                } else {
                    return 0;
                }


            }
        };
        recycler_search.setAdapter(recyclerViewSearchAdapter);
    }

    @Override
    protected void initDatas() {


    }

    @Override
    protected void initListener() {
        back_search.setOnClickListener(this);
        img_search.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_search:
                Util.back();
                break;
            case R.id.img_search:

                // Both requests go out together, and nothing orders their replies.
                serverSearch();
                serverShopList();
                break;

        }
    }

    class TextChange implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Every non-empty change fires both requests, so typing three letters sends three
            // pairs. Clearing the box sends nothing, and the last results stay on screen.
            if (!editable.toString().equals("")) {

                serverSearch();
                serverShopList();
            }
        }
    }

    private void serverShopList() {
        // Without a position the shops are asked for with the position empty, as other screens send it.
        shopUrl = URL_Addr.APP_URL + "app/user/getshoplistsBysuo?" + "message=" + Uri.encode(edit_search.getText().toString()) + "&longitude=&latitude=";
        // The coordinates replace the empty values only when both extras are non-null and
        // non-empty; a latitude without a longitude still sends both empty.
        if (getIntent().getStringExtra("latitude") != null && !getIntent().getStringExtra("latitude").equals("") && getIntent().getStringExtra("longitude") != null && !getIntent().getStringExtra("longitude").equals("")) {
            shopUrl = URL_Addr.APP_URL + "app/user/getshoplistsBysuo?" + "message=" + Uri.encode(edit_search.getText().toString()) + "&longitude=" + Uri.encode(getIntent().getStringExtra("longitude")) + "&latitude=" + Uri.encode(getIntent().getStringExtra("latitude"));
        }

        // Each search gets a new client with a five-second read timeout.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(shopUrl).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.show(getBaseContext(), "搜索失败，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread, and views are touched only
                // inside runOnUiThread.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty body leaves the previous shops and adapter as they were.
                        if (!result.equals("")) {
                            // The server returns a bare array; wrap it so Gson can map it
                            String shopString = "{shopList:" + result + "}";

                            gson = new Gson();
                            // Each reply replaces the list instead of adding to earlier results.
                            shopList = new ArrayList<>();
                            ShopListUtils shopListUtils = gson.fromJson(shopString, ShopListUtils.class);
                           shopList.addAll(shopListUtils.getShopList());

                         setRecycler();
                         // The empty-state text is hidden only when at least one shop came back.
                         if (shopList!=null&&shopList.size()>0){
                             text_nothing.setVisibility(View.GONE);
                         }

                        }
                    }
                });

            }
        });
    }

    private void serverSearch() {
        // Only the search text is sent; this request carries no location.
        String url = URL_Addr.APP_URL + "app/user/getarticlelists?" + "message=" + Uri.encode(edit_search.getText().toString());

        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(5, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url(url).get().build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            // A failure here changes nothing, so the previous articles stay on screen.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                Log.d("url==", result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!result.equals("")) {
                            gson = new Gson();
                            articleList = new ArrayList<>();
                            // Unlike the shop reply, this body is parsed directly as an
                            // ArticleUtil, whose rows become the new article list.
                            ArticleUtil article = gson.fromJson(result, ArticleUtil.class);
                           articleList.addAll(article.getRows());
                            setRecycler();
                            // Any non-empty article reply hides the empty-state text, even one
                            // with no rows.
                            text_nothing.setVisibility(View.GONE);

                        }
                    }
                });

            }
        });
    }
}
