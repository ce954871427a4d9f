/*
 * Shows one category of shops in a three-page pager whose tabs are labelled distance, sales and
 * rating; each page is a FragmentClassifyList created with its own key. The "code" extra picks the
 * title, and location and per-category values are copied from extras into string fields that
 * default to empty. bindLayout also creates the Volley request queue. initViews builds the pager,
 * and initDatas must come after it because it writes into title.
 */
package com.example.mrluo.spa.views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.adapter.RecyclerViewClassifyAdapter;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.entity.ShopListUtils;
import com.example.mrluo.spa.fragment.FragmentClassifyList;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/*模块分类*/
public class ClassifyActivity extends BaseActivity implements View.OnClickListener{

    private ImageView back ;
    private TextView title ;

    private ViewPager mViewPager ;
    private TabLayout mTabLayout ;
    private ArrayList<Fragment> fragments ;

    private Comparator<ShopListUtils.ShopListBean> comparator ;
    private RecyclerViewClassifyAdapter recyclerClassifyAdapter ;
    private RecyclerView recycler_classify ;
    private List<ShopListUtils.ShopListBean> jianjingList ;

    /**
     * These string fields start empty so the equals checks in initDatas never meet null. An extra
     * replaces one only when it is present and non-empty.
     */
    private String jianjing = "" ;

    private String gandan = "" ;

    private String yanhu = "" ;

    private String mianhu = "" ;

    private String code = "" ;

    private String latitude ="" ;

    private String longitude = "" ;

    private RequestQueue requestQueue = null ;

    private VolleyEerroUtil volleyErrorUtils = new VolleyEerroUtil() ;

    private StringRequest stringRequest = null ;

    private Gson gson = null ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_classify);
        // Using the application context keeps the queue from holding a reference to this activity.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void initViews() {
        title = findViewById(R.id.title_all);
        back = findViewById(R.id.back);
        mTabLayout = findViewById(R.id.mTablayout);
        mViewPager = findViewById(R.id.mViewPager);
        addTab();

    }

    private void addTab(){
        fragments = new ArrayList<>();
        // Each page gets a different key ("inStance", "allSell" or "price") and this activity.
        // List order decides which tab shows which page.
        Fragment fragmentInstance = FragmentClassifyList.newInstance("inStance" , this);
        Fragment fragmentAllSell = FragmentClassifyList.newInstance("allSell" , this);
        Fragment fragmentPrice = FragmentClassifyList.newInstance("price" , this);
        fragments.add(fragmentInstance);
        fragments.add(fragmentAllSell);
        fragments.add(fragmentPrice);
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());
        mTabLayout.addTab(mTabLayout.newTab());

        mViewPager.setAdapter(new FragmentPagerAdapterClassify(getSupportFragmentManager()));
        // setupWithViewPager clears the tabs and rebuilds one per adapter page. The adapter gives
        // no page titles, so the labels must be set after this call, as below.
        mTabLayout.setupWithViewPager(mViewPager);
        // A limit of 3 is more than the two neighbours any page can have, so all three fragments
        // stay created while switching tabs.
        mViewPager.setOffscreenPageLimit(3);
        // Keeps the pager's child views from taking focus.
        mViewPager.setDescendantFocusability(ViewPager.FOCUS_BLOCK_DESCENDANTS);
        // Tab index matches fragment index: 0 is the "inStance" page, 1 is "allSell" and 2 is
        // "price".
        mTabLayout.getTabAt(0).setText("距离");
        mTabLayout.getTabAt(1).setText("销量");
        mTabLayout.getTabAt(2).setText("评价");
    }
    @Override
    protected void initDatas() {
        if(getIntent().getStringExtra("latitude") != null && !getIntent().getStringExtra("latitude").equals("")){
            latitude = getIntent().getStringExtra("latitude") ;
        }
        if(getIntent().getStringExtra("longitude") != null && !getIntent().getStringExtra("longitude").equals("")){
            longitude = getIntent().getStringExtra("longitude") ;
        }

        if(getIntent().getStringExtra("jianjing") != null && !getIntent().getStringExtra("jianjing").equals("")){
            jianjing = getIntent().getStringExtra("jianjing");
        }
        if(getIntent().getStringExtra("gandan") != null && !getIntent().getStringExtra("gandan").equals("")){
            gandan = getIntent().getStringExtra("gandan");
        }
        if(getIntent().getStringExtra("yanhu") != null && !getIntent().getStringExtra("yanhu").equals("")){
            yanhu = getIntent().getStringExtra("yanhu");
        }
        if(getIntent().getStringExtra("mianhu") != null && !getIntent().getStringExtra("mianhu").equals("")){
            mianhu = getIntent().getStringExtra("mianhu");
        }
        if(getIntent().getStringExtra("code") != null && !getIntent().getStringExtra("code").equals("")){
            code = getIntent().getStringExtra("code") ;
        }
        // Codes "1" to "4" each pick a title. Any other code, including the empty default, leaves
        // the title as the layout set it.
        if(code.equals("1")){
            title.setText("肩颈");
        }else if(code.equals("2")){
            title.setText("肝胆");
        }else if(code.equals("3")){
            title.setText("眼护");
        }else if(code.equals("4")){
            title.setText("面护");
        }

    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                Util.back();
                break ;
        }
    }

    /**
     * A non-static inner class, so it can read the activity's fragments list. The page count is
     * that list's size, which is three after addTab.
     */
    public class FragmentPagerAdapterClassify extends FragmentPagerAdapter {
        public FragmentPagerAdapterClassify(FragmentManager fm) {
        super(fm);
    }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
