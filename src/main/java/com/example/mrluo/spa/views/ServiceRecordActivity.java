/*
 * Shows the user's service orders in four tabs (待服务, 服务中, 待评价, 已完成), each backed by a
 * FragmentServiceRecord page, with an order-count badge on every tab. The counts come from four
 * Volley GETs for status 1 to 4, run strictly one after another. Each response handler appends its
 * count to lists and starts the next request, and the last one rebuilds all four tab views. A
 * "lengthDfw" broadcast clears the counts and reruns the whole chain, optionally replacing one
 * count with a value carried in the broadcast. A failed request ends the chain at that step, so
 * the badges are not rebuilt.
 */
package com.example.mrluo.spa.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.entity.OrderStatus;
import com.example.mrluo.spa.fragment.FragmentServiceRecord;
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ServiceRecordActivity extends BaseActivity implements View.OnClickListener{
    private TabLayout tab_service_record;
    private ViewPager viewPager_service;
    FragmentPagerAdapterServiceRecord adapter;
    /**
     * Pages in the status order dfw, fwz, dpj, ywc, so index i here lines up with tabs[i] and
     * lists[i].
     */
    private ArrayList<Fragment> fragments =new ArrayList<>();
    private TextView title;
    private ImageView back;

    private RequestQueue requestQueue = null;
    private VolleyEerroUtil volleyEerroUtil = new VolleyEerroUtil();

    private Gson gson;
    private SharedPreferences sharedPreferences =null;

    /**
     * Every status response is parsed into the same dfwList field of OrderStatus, which is why all
     * four lists share the DfwListBean type.
     */
    private List<OrderStatus.DfwListBean> dfwList;
    private List<OrderStatus.DfwListBean> fwzList;
    private List<OrderStatus.DfwListBean> dpjList;
    private List<OrderStatus.DfwListBean> ywcList;

    private ArrayList<String> tabs;
    /**
     * Holds the order count per tab, appended in request order. After a full chain, indices 0 to 3
     * hold the counts for status 1 to 4. getTabView reads it by tab position, so it must be filled
     * before the tab views are built.
     */
    private ArrayList<Integer> lists=new ArrayList<>();
    TextView notify_status_tab_name;
    TextView notify_status_tab_num;

    ArrayList<Integer> newList=new  ArrayList<>();

    /**
     * Status number from the last "lengthDfw" broadcast, -1 until one arrives; serverFinish uses
     * it to choose which count to replace. length_1 is the count that broadcast carried, also -1
     * by default.
     */
    private int back_1=-1;
    private int length_1=-1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_appointment_record);
        requestQueue=Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void initViews() {
        tab_service_record= (TabLayout) findViewById(R.id.tab_service_record);
        viewPager_service= (ViewPager) findViewById(R.id.viewPager_service);
        title= (TextView) findViewById(R.id.title_all);
        back= (ImageView) findViewById(R.id.back);

        // The adapter and tabs must exist before serverWaitServer runs, because the final response
        // calls adapter.notifyDataSetChanged and getTabAt(0) to getTabAt(3).
        addTab();
        serverWaitServer();


        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("lengthDfw");

        // Listens only for the "lengthDfw" action, and is unregistered in onDestroy.
        registerReceiver(receiver,intentFilter);
    }

    @Override
    protected void initDatas() {
        title.setText("我的服务记录");
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
    }

    //添加标签
    private void addTab() {

        adapter =new FragmentPagerAdapterServiceRecord(getSupportFragmentManager());

        fragments.add(FragmentServiceRecord.newInstance("dfw",this));
        fragments.add(FragmentServiceRecord.newInstance("fwz",this));
        fragments.add(FragmentServiceRecord.newInstance("dpj",this));
        fragments.add(FragmentServiceRecord.newInstance("ywc",this));

        // setupWithViewPager below removes these and creates one tab per adapter page, so the bar
        // ends up with four tabs.
        tab_service_record.addTab(tab_service_record.newTab());
        tab_service_record.addTab(tab_service_record.newTab());
        tab_service_record.addTab(tab_service_record.newTab());

        viewPager_service.setAdapter(adapter);
        // A limit of 4 keeps all four pages alive once they are created, since at most three pages
        // are ever off screen.
        viewPager_service.setOffscreenPageLimit(4);

        tab_service_record.setupWithViewPager(viewPager_service);

        // Labels in the same order as fragments. The adapter supplies no page titles, so these
        // labels, set through getTabView, are the only tab text.
        tabs=new ArrayList<>();
        tabs.add("待服务");
        tabs.add("服务中");
        tabs.add("待评价");
        tabs.add("已完成");
    }


    /**
     * Serves the fragments list by position. FragmentPagerAdapter keeps each fragment once it is
     * created, so notifyDataSetChanged does not rebuild the pages.
     */
    public class FragmentPagerAdapterServiceRecord extends FragmentPagerAdapter{

        public FragmentPagerAdapterServiceRecord(FragmentManager fm) {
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


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                Util.back();
                break;
            default:break;
        }
    }

    /**
     * The default back handling runs first, then MainActivity is started and this screen is
     * finished. The toolbar back button uses Util.back instead.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        IntentUtil.startA(this, MainActivity.class);
        finish();
    }


    private void serverWaitServer() {
        // Status 1 starts the chain. Its response starts serverStartServer (status 2), which
        // starts serverWaitComment (3), which starts serverFinish (4).
        String url = URL_Addr.APP_URL + "app/user/getmyorderByphone?token="+getToken()+"&status=1";


        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                // Wraps the body as {dfwList:<body>} so Gson can map it onto OrderStatus.dfwList,
                // which expects the body to be a JSON array. A body with two objects gives a count
                // of 2.
                String outPut="{dfwList:"+s+"}";

                gson = new Gson();
                dfwList = new ArrayList<>();

                OrderStatus orderStatus = gson.fromJson(outPut, OrderStatus.class);

                dfwList.addAll(orderStatus.getDfwList());

                // The count is appended rather than set by index, so lists lines up with the tabs
                // only if the chain starts from an empty list. The broadcast receiver clears it
                // for that reason.
                lists.add(dfwList.size());

                serverStartServer();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyEerroUtil.getVolley(getBaseContext(),volleyError);
            }
        });

        stringRequest.setTag("dfwStringRequest");
        // Sets a 20-second timeout with zero retries, and the overridden retry count reports 1, as
        // in the other three requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT){
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }


    private void serverStartServer() {
        String url = URL_Addr.APP_URL + "app/user/getmyorderByphone?token="+getToken()+"&status=2";


        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                String outPut="{dfwList:"+s+"}";

                gson = new Gson();
                fwzList = new ArrayList<>();

                OrderStatus orderStatus = gson.fromJson(outPut, OrderStatus.class);

                fwzList.addAll(orderStatus.getDfwList());

                lists.add(fwzList.size());

                serverWaitComment();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyEerroUtil.getVolley(getBaseContext(),volleyError);
            }
        });

        stringRequest.setTag("dfwStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT){
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }


    private void serverWaitComment() {
        String url = URL_Addr.APP_URL + "app/user/getmyorderByphone?token="+getToken()+"&status=3";


        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                String outPut="{dfwList:"+s+"}";

                gson = new Gson();
                dpjList = new ArrayList<>();

                OrderStatus orderStatus = gson.fromJson(outPut, OrderStatus.class);

                dpjList.addAll(orderStatus.getDfwList());
                lists.add(dpjList.size());

                serverFinish();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyEerroUtil.getVolley(getBaseContext(),volleyError);
            }
        });

        stringRequest.setTag("serverdpjStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT){
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    private void serverFinish() {
        String url = URL_Addr.APP_URL + "app/user/getmyorderByphone?token="+getToken()+"&status=4";


        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                String outPut="{dfwList:"+s+"}";

                gson = new Gson();
                ywcList = new ArrayList<>();

                OrderStatus orderStatus = gson.fromJson(outPut, OrderStatus.class);

                ywcList.addAll(orderStatus.getDfwList());
                lists.add(ywcList.size());

                // With statu 4, the finished count is replaced by the broadcast length: lists
                // [5,1,0,7] with length 2 becomes [5,1,0,2]. For statu 1 to 3, the entry is
                // rewritten with the size just fetched, so its value stays the same. With no
                // broadcast (-1), the fetched counts are used as they are.
                if (back_1==4){
                    lists.remove(3);
                    lists.add(3,length_1);
                    adapter.notifyDataSetChanged();
                }else if (back_1==3){
                    lists.remove(2);
                    lists.add(2,dpjList.size());
                    adapter.notifyDataSetChanged();
                }else if (back_1==2){
                    lists.remove(1);
                    lists.add(1,fwzList.size());
                    adapter.notifyDataSetChanged();
                }else if (back_1==1){
                    lists.remove(0);
                    lists.add(0,dfwList.size());
                    adapter.notifyDataSetChanged();
                }else {
                    adapter.notifyDataSetChanged();
                }

                // Gives each tab a fresh custom view built from tabs and lists, which is what
                // shows the label and badge. This must run after all four counts are in lists.
                tab_service_record.getTabAt(0).setCustomView(getTabView(0));
                tab_service_record.getTabAt(1).setCustomView(getTabView(1));
                tab_service_record.getTabAt(2).setCustomView(getTabView(2));
                tab_service_record.getTabAt(3).setCustomView(getTabView(3));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyEerroUtil.getVolley(getBaseContext(),volleyError);
            }
        });

        stringRequest.setTag("serverYwcStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT){
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }


    /**
     * Fires on "lengthDfw" with the int extras "statu" and "length", each -1 when absent. Clearing
     * lists first lets the rerun chain fill positions 0 to 3 again.
     */
    private BroadcastReceiver receiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            back_1=intent.getIntExtra("statu",-1);
            length_1=intent.getIntExtra("length",-1);
            lists.clear();
            serverWaitServer();
        }
    };

    /**
     * Inflates a new label-and-badge view on each call. The two view fields are overwritten every
     * time, so they refer only to the last tab built.
     */
    public View getTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.notify_status_layout, null);
        notify_status_tab_name = (TextView) view.findViewById(R.id.notify_status_tab_name);
        notify_status_tab_num = (TextView) view.findViewById(R.id.notify_status_tab_num);

        notify_status_tab_name.setText(tabs.get(position));

        // A zero count hides the badge completely.
        if (lists.get(position)==0){
            notify_status_tab_num.setVisibility(View.GONE);
        }

        if (lists.size()>0){
            // Counts above 99 show as 99+, so 120 becomes 99+. If lists holds a single entry, that
            // entry is shown whatever the position; otherwise each tab shows its own count.
            if (lists.get(position)>99){
                notify_status_tab_num.setText("99+");
            }else if (lists.size()==1){
                notify_status_tab_num.setText(""+String.valueOf(lists.get(0)));
            }else {
                notify_status_tab_num.setText(""+String.valueOf(lists.get(position)));
            }
        }
        return view;
    }

    /**
     * Returns null rather than "" when no token is stored. String concatenation then writes the
     * text null as the token in the request URLs.
     */
    public String getToken() {
        String token = null;
        sharedPreferences = getSharedPreferences("userInfoSp", MODE_PRIVATE);
        if (sharedPreferences.getString("userToken", "") != null&&!sharedPreferences.getString("userToken", "").equals("")) {
            token = sharedPreferences.getString("userToken", "");
        }

        return token;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initViews.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
