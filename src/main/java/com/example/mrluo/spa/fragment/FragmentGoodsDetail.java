/*
 * Shows a product's detail entries in a vertical list: when the view is created it requests the
 * product by the productId extra of the host activity's intent, reads the comma-separated pmessage
 * field of the JSON reply and hands the resulting strings to RecyclerViewGoodsDetailAdapter. The
 * request runs on OkHttp's background thread, and the list setup is posted back to the UI thread
 * through the host activity. Several views are looked up in the host activity rather than in the
 * fragment's own layout, so the activity's layout must already be in place when onCreateView runs.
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
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.adapter.RecyclerViewGoodsDetailAdapter;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGoodsDetail extends Fragment {

    private PtrClassicFrameLayout classicFrameLayout;
    private RecyclerView recycler_goods;
    private AppBarLayout appBarLayout;
    private String img_url = "";
    private TextView text_stringUrl;
    private int lastVisiblePosition;
    private LinearLayoutManager linearLayoutManager;
    private String [] imgUrl;
    private RecyclerViewGoodsDetailAdapter recyclerViewGoodsDetailAdapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        initControl(view);
        return view;
    }

    /**
     * Only recycler_goods comes from this fragment's inflated view; the app bar, the
     * pull-to-refresh frame and the text view are found through getActivity(), so those ids must
     * exist in the activity's layout.
     */
    private void initControl(View view) {
        recycler_goods = (RecyclerView) view.findViewById(R.id.recycler_goods);
        appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.goods_detail_appbar);
        classicFrameLayout = (PtrClassicFrameLayout) getActivity().findViewById(R.id.classicFrameLayout);
        text_stringUrl = (TextView) getActivity().findViewById(R.id.text_stringUrl);
        setRecycler();
    }

    private void setRecycler() {
        // The product id is read from the host activity's intent; if that extra is absent, string
        // concatenation puts the literal text null into the query.
        String url = URL_Addr.APP_URL + "app/user/getproductByid?id=" + getActivity().getIntent().getStringExtra("productId");
        // A 5-second read timeout sends a stalled reply to onFailure.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.show(getActivity(),"加载错误，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's worker thread, before the thread switch,
                // because reading it is blocking I/O.
                final String result = response.body().string();
                // A null activity means the fragment is no longer attached, so there is no
                // activity to post the UI work to.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty body leaves the list with no adapter.
                        if (!result.equals("")) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result);
                                String  pmessage = jsonObject.getString("pmessage");
                                // pmessage holds comma-separated entries; for example
                                // "a.jpg,b.jpg" splits into two strings, giving the adapter two
                                // rows.
                                imgUrl = pmessage.split(",");
                                recycler_goods.setLayoutManager(new LinearLayoutManager(getActivity()));
                                recyclerViewGoodsDetailAdapter = new RecyclerViewGoodsDetailAdapter(getActivity(), imgUrl);
                                recycler_goods.setAdapter(recyclerViewGoodsDetailAdapter);
                                linearLayoutManager = (LinearLayoutManager) recycler_goods.getLayoutManager();
                            } catch (JSONException e) {
                                // A reply that is not a JSON object, or that has no pmessage
                                // string, ends here and leaves the list empty.
                                e.printStackTrace();
                            } } } });
            } });
    }
}
