/*
 * Shows a single image full-size. initViews binds the title, back arrow and image view. initDatas
 * reads the "imgUrl" extra, prefixes the server host and loads the result with Glide, placing the
 * drawable into big_image once it is ready. The back arrow is the only view wired to onClick,
 * which returns through Util.back.
 */
package com.example.mrluo.spa.views;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;

public class BigImageActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_all;

    private ImageView back;

    private ImageView big_image;

    /**
     * Stays empty when the extra is missing or empty, and the request then goes to the bare host
     * URL.
     */
    private String imgUrl = "";

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_big_image);
    }

    @Override
    protected void initViews() {

        title_all = (TextView) findViewById(R.id.title_all);
        back = (ImageView) findViewById(R.id.back);
        big_image = (ImageView) findViewById(R.id.big_image);
        back.setOnClickListener(this);


    }

    @Override
    protected void initDatas() {
        title_all.setText("图片详情");

        if (getIntent().getStringExtra("imgUrl") != null && !getIntent().getStringExtra("imgUrl").equals("")) {
            imgUrl = getIntent().getStringExtra("imgUrl");
        }

        Log.d("aaa===", imgUrl);
        // The no-argument SimpleTarget asks Glide for the image at its original size rather than
        // the view's size, so onResourceReady has to set the drawable by hand.
        Glide.with(this).load(URL_Addr.IMG_URL + imgUrl).placeholder(R.drawable.logo).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                big_image.setImageDrawable(resource);
            }
        });

    }

    @Override
    protected void initListener() {

    }


    @Override
    public void onClick(View view) {
        Util.back();
    }
}
