/*
 * Shows the user's collected items in two tabs, shops and articles, each backed by its own
 * fragment in a ViewPager linked to a TabLayout. initDatas builds the fragment array before setTab
 * installs the adapter, since the adapter reads that array. The tab titles come from titles, which
 * also fixes the page count.
 */
package com.example.mrluo.spa.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.fragment.FragmentCollectArticle;
import com.example.mrluo.spa.fragment.FragmentCollectList;
import com.example.mrluo.spa.utils.Util;

/*我的收藏*/
public class CollectActivity extends BaseActivity implements View.OnClickListener{

    private ImageView back ;

    private TextView title ;

    private TabLayout tabLayout_collect ;

    private ViewPager viewPager_collect ;

    /**
     * Index order must match fragments: 0 is the shop list and 1 is the article list. Its length
     * is the adapter's page count.
     */
    private String[] titles = {"店铺","文章"} ;

    private Fragment[] fragments ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_collected);
    }

    @Override
    protected void initViews() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title_all);
        tabLayout_collect = findViewById(R.id.tabLayout_collect);
        viewPager_collect = findViewById(R.id.viewPager_collect);

    }

    @Override
    protected void initDatas() {
        title.setText("我的收藏");
        addFragment();
        setTab();
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
    }

    private void addFragment(){
        fragments = new Fragment[2];
        fragments[0] = new FragmentCollectList() ;
        fragments[1] = new FragmentCollectArticle() ;
    }

    private void setTab() {
        // Fixed mode divides the width between the two tabs instead of scrolling.
        tabLayout_collect.setTabMode(TabLayout.MODE_FIXED);
        tabLayout_collect.addTab(tabLayout_collect.newTab().setText(titles[0]));
        tabLayout_collect.addTab(tabLayout_collect.newTab().setText(titles[1]));
        viewPager_collect.setAdapter(new CollectAdapter(getSupportFragmentManager()));
        // Linking rebuilds the tabs from the adapter and takes their text from getPageTitle, so
        // the labels stay even though the tabs added above are replaced.
        tabLayout_collect.setupWithViewPager(viewPager_collect);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                Util.back();
                break ;
        }
    }

    class CollectAdapter extends FragmentPagerAdapter{

        public CollectAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments[i];
        }

        @Override
        public int getCount() {
            // Counts titles rather than fragments, so both arrays must stay the same length or
            // getItem can index past the end of fragments.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
