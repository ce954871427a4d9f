/*
 * Shows one shop's page: a header with the shop's name, message and first picture above a
 * ViewPager whose two tabs hold the goods list and the comments. initDatas fills the header from
 * the intent extras, and when shopTitle is missing or empty it shows a fixed title and hides the
 * header instead. initDatas and initListener use the views that initViews looked up, so they
 * depend on it running first. Pull-to-refresh is tied to the app bar and is allowed only while the
 * header is fully expanded.
 */
package com.example.mrluo.spa.views;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.fragment.FragmentAllComment;
import com.example.mrluo.spa.fragment.FragmentSellerList;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 店铺详情：店铺的商品和评价
 */
public class SellGoodsListActivity extends BaseActivity {
    private ImageView back, shop_img;
    private TextView title, shop_msg;
    private LinearLayout ll_shop_header;
    private AppBarLayout appBarLayout;
    private PtrClassicFrameLayout classicFrameLayout;
    private TabLayout tab_sell_goods;
    private ViewPager viewPager_sell_goods;
    /**
     * Created once with the activity and handed out by index, so the order must match titles: 0 is
     * the goods list, 1 the comments.
     */
    private Fragment[] fragments = {new FragmentSellerList(), new FragmentAllComment()};
    /**
     * Its length sets the page count, so it must have as many entries as fragments.
     */
    private String[] titles = {"商品", "评价"};

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_sell_goods_list);
    }

    @Override
    protected void initViews() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title_all);
        shop_img = (ImageView) findViewById(R.id.shop_img);
        shop_msg = (TextView) findViewById(R.id.shop_msg);
        ll_shop_header = (LinearLayout) findViewById(R.id.ll_shop_header);
        appBarLayout = (AppBarLayout) findViewById(R.id.goods_detail_appbar);
        classicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.classicFrameLayout);
        tab_sell_goods = (TabLayout) findViewById(R.id.tab_sell_goods);
        viewPager_sell_goods = (ViewPager) findViewById(R.id.viewPager_sell_goods);
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getExtras();
        // Whether this extra is non-empty decides between filling the header and hiding it.
        String shopTitle = bundle.getString("shopTitle");
        if (shopTitle != null && !shopTitle.equals("")) {
            title.setText(shopTitle);
            shop_msg.setText(bundle.getString("shopMsg"));
            String shopImg = bundle.getString("shopImg");
            if (shopImg != null && !shopImg.equals("")) {
                // shopImg may hold several names separated by commas and only the first is loaded,
                // after the image base URL; for "a.png,b.png" the request is IMG_URL + "a.png".
                // The placeholder shows until the SimpleTarget callback sets the loaded drawable.
                Glide.with(getBaseContext()).load(URL_Addr.IMG_URL + shopImg.split(",")[0])
                        .placeholder(R.drawable.spa)
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                shop_img.setImageDrawable(resource);
                            }
                        });
            }
        } else {
            // 从搜索进入时只有店铺id
            title.setText("店铺详情");
            // Without a title there is no message or picture to show either, so the whole header
            // goes.
            ll_shop_header.setVisibility(View.GONE);
        }

        // The tabs take their labels from the adapter's getPageTitle, here 商品 and 评价.
        viewPager_sell_goods.setAdapter(new SellGoodsAdapter(getSupportFragmentManager()));
        tab_sell_goods.setupWithViewPager(viewPager_sell_goods);
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.back();
            }
        });
        // 只有头部完全展开时才允许下拉刷新
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 only when the app bar is fully expanded and goes negative as it
                // collapses, so an offset of -120 turns refresh off and leaves the downward drag
                // to the scrolling content.
                classicFrameLayout.setEnabled(verticalOffset == 0);
            }
        });
    }

    /**
     * Inner class, so it reads the activity's fragments and titles directly.
     */
    class SellGoodsAdapter extends FragmentPagerAdapter {

        public SellGoodsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance on every call; position runs from 0 to getCount() - 1.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
