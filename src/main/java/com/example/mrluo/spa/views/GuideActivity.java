/*
 * Fetches a list of guide photos from the server with Volley, turns each entry into a full image
 * URL, and shows them in a Banner that the user swipes by hand. bindLayout must run before
 * initDatas, because serverInit adds its request to the queue that bindLayout creates. The
 * response listener fills guidePhotoList and imgUrlList and only then calls setBanner, so the
 * banner and its page listener see filled lists. Scrolling past the last photo opens MainActivity
 * and closes this screen.
 */
package com.example.mrluo.spa.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.entity.GuidePhotoUtils;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    private Banner banner_guide;
    private List<GuidePhotoUtils.GuidePhotoListBean> guidePhotoList;
    private List<String> imgUrlList;
    private RequestQueue requestQueue=null;
    private StringRequest stringRequest=null;
    /**
     * Created on the first failed request and reused for any later failures.
     */
    private VolleyEerroUtil volleyEerroUtil=null;
    private Gson gson=null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindLayout() {
      setContentView(R.layout.activity_guide);
      requestQueue= Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void initViews() {
        banner_guide=findViewById(R.id.banner_guide);
    }

    @Override
    protected void initDatas() {
serverInit();
    }

    @Override
    protected void initListener() {

    }
    private void serverInit(){
        String uriGuide=URL_Addr.APP_URL + "app/user/getguidephoto";
         stringRequest=new StringRequest(Request.Method.GET, uriGuide, new Response.Listener<String>() {
             @Override
             public void onResponse(String s) {
                 // The response body is wrapped as the value of a guidePhotoList field so Gson can
                 // map it onto GuidePhotoUtils; for a body like [{...},{...}] the parsed list has
                 // two entries.
                 String outPut="{guidePhotoList:"+s+"}";
                gson=new Gson();
                guidePhotoList=new ArrayList<>();
                 GuidePhotoUtils p = gson.fromJson(outPut, GuidePhotoUtils.class);
                       guidePhotoList.addAll(p.getGuidePhotoList());
                 imgUrlList=new ArrayList<>();
                 // Each URL is IMG_URL followed by the entry's photo value, in server order, so
                 // index i in imgUrlList matches index i in guidePhotoList.
                 for(int i=0;i<guidePhotoList.size();i++){
                     imgUrlList.add(URL_Addr.IMG_URL+guidePhotoList.get(i).getPhoto());
                 }
                 setBanner();
             }
         }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError volleyError) {
                 if (volleyEerroUtil == null) {
                     volleyEerroUtil = new VolleyEerroUtil();
                 }
                 volleyEerroUtil.getVolley(getBaseContext(),volleyError);
             }
         });
         stringRequest.setTag("guideStringRequest");
         // DefaultRetryPolicy gets a 20000 ms timeout, 0 maximum retries and a 1.0 backoff
         // multiplier; the override changes the count that getCurrentRetryCount reports.
         stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,1.0f){
             @Override
             public int getCurrentRetryCount() {
                 return 1;
             }
         });
         requestQueue.add(stringRequest);
    }
    private void  setBanner(){
        banner_guide.setBannerStyle(1);
        //设置图片加载器
        banner_guide.setImageLoader(new GuideActivity.MyLoader());
        //设置图片集合
        banner_guide.setImages(imgUrlList);
        //设置banner动画效果
        banner_guide.setBannerAnimation(Transformer.Default);
        //设置轮播时间
        banner_guide.setDelayTime(2000);
        //设置自动轮播，默认为true
        banner_guide.isAutoPlay(false);
        //设置指示器位置（当banner模式中有指示器时）
        banner_guide.setIndicatorGravity(6);
        banner_guide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // For three photos this fires once the reported position reaches 3; finish()
                // removes the guide so Back does not return to it.
                if(i==guidePhotoList.size()){
                    Intent intent=new Intent(GuideActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        //banner设置方法全部调用完毕时最后调用
        banner_guide.start();
    }
    private class MyLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // FIT_XY stretches each photo to fill the page, ignoring its aspect ratio; the cast to
            // String holds because setBanner passes imgUrlList, a list of strings.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Glide.with(getBaseContext()).load((String) path).into(imageView);

        }
    }
}
