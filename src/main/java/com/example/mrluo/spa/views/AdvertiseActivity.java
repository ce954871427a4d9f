/*
 * Loads the URL from the "link" extra into a JavaScript-enabled WebView under a fixed title, and
 * the back arrow calls Util.back. initDatas and initListener use the views that initViews finds,
 * so they depend on it having run first.
 */
package com.example.mrluo.spa.views;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.Util;

/**
 * 广告详情，在WebView中打开广告链接
 */
public class AdvertiseActivity extends BaseActivity {
    private ImageView back;
    private TextView title;
    private WebView advertise_webView;

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_advertise);
    }

    @Override
    protected void initViews() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title_all);
        advertise_webView = (WebView) findViewById(R.id.advertise_webView);
    }

    @Override
    protected void initDatas() {
        title.setText("广告详情");
        advertise_webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本WebView中打开
        advertise_webView.setWebViewClient(new WebViewClient());
        advertise_webView.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.back();
            }
        });
    }
}
