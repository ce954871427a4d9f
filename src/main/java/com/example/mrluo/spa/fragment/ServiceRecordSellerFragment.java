/*
 * Shows a shop's service orders in four tabbed pages, for server statuses 1 to 4, and badges each
 * tab with its order count. When the view is created it builds the pager and then starts a chain
 * of four GET requests. Each success callback launches the next status, so the counts arrive in
 * tab order and are appended to one shared list. The last callback applies any override received
 * by broadcast and rebuilds all four tab views from that list. A "lengthDfw" broadcast clears the
 * counts and reruns the chain, and onDestroy unregisters the receiver and cancels the four request
 * tags.
 */
package com.example.mrluo.spa.fragment;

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
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.entity.SellerIndentdjd;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.OkHttpClient;

//单卖家服务记录fragment
public class ServiceRecordSellerFragment extends Fragment {

    /**
     * setupWithViewPager rebuilds these tabs from the adapter's pages, and the final callback
     * replaces them with custom views that carry the name and badge.
     */
    private TabLayout tab_service_record;

    private ViewPager viewPager_service;
    private FragmentPagerAdapterServiceRecord adapter;
    /**
     * Child pages in tab order: djd, dfw, dhf, ywc. The adapter reads this list directly, so its
     * order must match tabs and lists.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();/*用于显示fragment*/
    /**
     * Tab labels indexed like fragments. They are filled after the pager is set up but only read
     * once the count chain finishes.
     */
    private ArrayList<String> tabs;
    /**
     * Order counts per tab, filled by appending from the request chain. getTabView indexes it by
     * position, so it must hold four entries before the tab views are built.
     */
    private LinkedList<Integer> lists = new LinkedList<>();//显示数字

    /**
     * Overwritten on each getTabView call, so they point at the views of the last tab built.
     */
    TextView notify_status_tab_name,notify_status_tab_num;
    private String shopId="";

    /**
     * The first holds the seller token read by getToken; the second holds the shop id under key
     * "id".
     */
    private SharedPreferences sharedPreferences = null,sharedPreferences1=null;
    private RequestQueue requestQueue = null;
    private Gson gson = null;

    /**
     * Parsed orders per status: sellerListBeanList for 1, fwzList for 2, dhfList for 3, ywcList
     * for 4. Each is replaced only when its request returns a non-empty body.
     */
    private List<SellerIndentdjd.SellerListBean> sellerListBeanList,ywcList,fwzList,dhfList;

    VolleyEerroUtil volleyEerroUtil=new VolleyEerroUtil();
    private OkHttpClient okHttpClient = null;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_appointment_record, container, false);


        initControl(view);
        return view;
    }


    private  void initControl(View view)
    {

        // A new queue is created each time the view is built. onDestroy cancels its requests by
        // tag.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());

        tab_service_record = (TabLayout)view.findViewById(R.id.tab_service_record);
        viewPager_service = (ViewPager)view.findViewById(R.id.viewPager_service);

        sharedPreferences=getActivity().getSharedPreferences("sellerInfoSp", Context.MODE_PRIVATE);
        sharedPreferences1=getActivity().getSharedPreferences("shopId",Context.MODE_PRIVATE);

        // The pager must exist before serverInit, because the final callback sets custom views on
        // tabs created from the adapter.
        addTab();
        serverInit();//第一次打开服务记录获取数据


        // The receiver is registered on the activity and only removed in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("lengthDfw");
        getActivity().registerReceiver(receiver, intentFilter);

        initDatas();
    }

    private int back_1 = -1,length_1 = -1;

    private void initDatas()
    {

    }

    private void addTab()
    {

        adapter = new FragmentPagerAdapterServiceRecord(getChildFragmentManager());//用于显示fragment

        fragments.clear();
        fragments.add(FragmentServiceRecordSeller.newInstance("djd",getActivity()));
        fragments.add(FragmentServiceRecordSeller.newInstance("dfw",getActivity()));
        fragments.add(FragmentServiceRecordSeller.newInstance("dhf",getActivity()));
        fragments.add(FragmentServiceRecordSeller.newInstance("ywc",getActivity()));

        tab_service_record.addTab(tab_service_record.newTab());
        tab_service_record.addTab(tab_service_record.newTab());
        tab_service_record.addTab(tab_service_record.newTab());

        viewPager_service.setAdapter(adapter);
        // A limit of 4 keeps every page's view attached while swiping between the four tabs.
        viewPager_service.setOffscreenPageLimit(4);
        // Produces one tab per fragment from the adapter's count, which is why getTabAt(3) is
        // valid later.
        tab_service_record.setupWithViewPager(viewPager_service);

        tabs = new ArrayList<String>();
        tabs.add("待接单");
        tabs.add("服务中");
        tabs.add("待回复");
        tabs.add("已完成");

    }

    //自定义tab
    public View getTabView(int position) {
        // Inflated with a null parent, so the layout root's params are not applied until the tab
        // takes the view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.notify_status_layout, null);

        notify_status_tab_name = (TextView)view.findViewById(R.id.notify_status_tab_name);
        notify_status_tab_num = (TextView)view.findViewById(R.id.notify_status_tab_num);

        // Both tabs and lists need an entry at position. With four tabs this is called for
        // positions 0 to 3.
        notify_status_tab_name.setText(tabs.get(position));

        // A zero count hides the badge. Its text is still set below but is not shown.
        if(lists.get(position)==0)
        {
            notify_status_tab_num.setVisibility(View.GONE);
        }
        if(lists.size()>0)
        {
            // Counts above 99 are capped in the text: 150 shows "99+", while 7 shows "7".
            if(lists.get(position)>99)
            {
                notify_status_tab_num.setText("99+");
            }
            else {
                notify_status_tab_num.setText(""+String.valueOf(lists.get(position)));
            }
        }

        return view;
    }


    private void serverInit() {

        // Status 1 is the first tab. The token and shop id are appended as raw query values, and
        // the request is still sent when either is empty.
        String url = URL_Addr.APP_URL + "app/user/getorderByshopid?token=" + getToken() + "&shopid=" + sharedPreferences1.getString("id", "") + "&status=" + 1;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        // An empty body counts as zero orders and still moves the chain on, so
                        // this tab keeps its slot in lists.
                        if (!s.equals("")) {
                            String goodsList = "{sellerList:" + s + "}";//把返回的数组包成对象再交给Gson解析

                            gson = new Gson();
                            sellerListBeanList = new ArrayList<>();
                            // Gson parses leniently, so the unquoted sellerList key is accepted. A
                            // body that is not JSON would throw here, before the next request
                            // starts.
                            SellerIndentdjd sellerDjd = gson.fromJson(goodsList, SellerIndentdjd.class);
                            sellerListBeanList.addAll(sellerDjd.getSellerList());
                            // Appended, not set, so this count lands at index 0 only because lists
                            // was empty when the chain began.
                            lists.add(sellerListBeanList.size());

                        } else {
                            lists.add(0);
                        }

                        // Chained from the success callback so the counts are appended in tab
                        // order. Running the requests in parallel could reorder them.
                        serverWaitService();//获取待服务列表

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Only this first request reports errors to the user. A failure here or
                        // later stops the chain and leaves lists short of four entries until the
                        // next broadcast clears it.
                        volleyEerroUtil.getVolley(getActivity(), volleyError);
                    }
                });
        stringRequest.setTag("sellerWaitOderTakingStringRequest");
        // Sets a 20-second timeout and a maximum of zero retries. The override only changes the
        // retry count this policy reports.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        // The tag lets onDestroy cancel this request so its callback is not delivered after the
        // fragment is gone.
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches status 2, the second tab, the same way and appends its count at index 1. Its error
     * listener is empty, so a failure stops the chain without notice.
     */
    private void serverWaitService() {
        //获取待服务订单的网络请求
        String url = URL_Addr.APP_URL + "app/user/getorderByshopid?token=" + getToken() + "&shopid=" + sharedPreferences1.getString("id", "") + "&status=" + 2;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        if (!s.equals("")) {


                            String goodsList = "{sellerList:" + s + "}";//把返回的数组包成对象再交给Gson解析

                            gson = new Gson();
                            fwzList = new ArrayList<>();
                            SellerIndentdjd sellerFwz = gson.fromJson(goodsList, SellerIndentdjd.class);
                            fwzList.addAll(sellerFwz.getSellerList());
                            lists.add(fwzList.size());
                        } else {
                            lists.add(0);
                        }

                        // Starts status 3 only after this count is in place.
                        serverWaiComment();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        stringRequest.setTag("sellerRecordDfwStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }


    //服务记录待回复
    private void serverWaiComment() {
        //获取待回复的网络请求
        String url = URL_Addr.APP_URL + "app/user/getorderByshopid?token=" + getToken() + "&shopid=" + sharedPreferences1.getString("id", "") + "&status=" + 3;
        // Status 3 request for the third tab. Its count becomes lists index 2, and its success
        // starts serverFinish.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        if (!s.equals("")) {


                            String goodsList = "{sellerList:" + s + "}";//把返回的数组包成对象再交给Gson解析

                            gson = new Gson();
                            dhfList = new ArrayList<>();
                            SellerIndentdjd sellerDhf = gson.fromJson(goodsList, SellerIndentdjd.class);
                            dhfList.addAll(sellerDhf.getSellerList());
                            lists.add(dhfList.size());
                        } else {
                            lists.add(0);
                        }

                        serverFinish();//获取已完成订单

                    }


                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        stringRequest.setTag("sellerDhfStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }


    /**
     * Status 4 request. Its success handler is the only place where tab views are built, so badges
     * change only after all four requests succeed.
     */
    private void serverFinish() {


        //获取已完成的网络请求
        String url = URL_Addr.APP_URL + "app/user/getorderByshopid?token=" + getToken() + "&shopid=" + sharedPreferences1.getString("id", "") + "&status=" + 4;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        if (!s.equals("")) {


                            String goodsList = "{sellerList:" + s + "}";

                            gson = new Gson();
                            ywcList = new ArrayList<>();
                            SellerIndentdjd sellerYwc = gson.fromJson(goodsList, SellerIndentdjd.class);
                            ywcList.addAll(sellerYwc.getSellerList());
                            lists.add(ywcList.size());//把每个list的长度加到list中用于显示数字
                        } else {
                            lists.add(0);
                        }

                        // Tab badges depend on lists holding exactly four counts in tab order.
                        // Each status adds its count, 0 for an empty body, and the chain moves to
                        // the next status on success only, so a failed request never gets here.
                        if (back_1 == 4) {

                            //接受广播，更新完成的订单

                            lists.remove(3);//对list进行更新
                            // The remove(3) above passes an int literal, which selects remove(int
                            // index), so the entry at position 3 is dropped and length_1 is
                            // inserted in its place. For example, statu 4 and length 5 turn counts
                            // [2,1,0,8] into [2,1,0,5].
                            lists.add(3,length_1);

                            // notifyDataSetChanged only refreshes the pager. The badges change
                            // through the custom views set below.
                            adapter.notifyDataSetChanged();

                        }
                        else if (back_1 == 3) {
                            // For statuses 1 to 3 the slot is rewritten from the list parsed
                            // earlier in this same chain. back_1 stays set after a broadcast, so
                            // every later chain repeats its branch. Before any broadcast back_1 is
                            // -1 and no branch runs.
                            lists.remove(2);//对list进行更新
                            lists.add(2,dhfList.size());
                            adapter.notifyDataSetChanged();

                        } else if (back_1 == 2) {
                            lists.remove(1);//对list进行更新
                            lists.add(1,fwzList.size());
                            adapter.notifyDataSetChanged();

                        } else if (back_1 == 1) {
                            lists.remove(0);//对list进行更新
                            lists.add(0,sellerListBeanList.size());
                            adapter.notifyDataSetChanged();

                        }


                        // Each tab gets a freshly inflated label and badge, which needs exactly
                        // four tabs and four counts.
                        tab_service_record.getTabAt(0).setCustomView(getTabView(0));
                        tab_service_record.getTabAt(1).setCustomView(getTabView(1));
                        tab_service_record.getTabAt(2).setCustomView(getTabView(2));
                        tab_service_record.getTabAt(3).setCustomView(getTabView(3));

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
        stringRequest.setTag("sellerYwcStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Reacts to "lengthDfw": "statu" picks which slot the final callback rewrites, and "length"
     * supplies the count for status 4. A missing extra reads as -1.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            back_1=intent.getIntExtra("statu",-1);//1待接单，2服务中，3待回复，4已完成

            length_1=intent.getIntExtra("length",-1);//listLength

            // Cleared first so the rerun chain appends four fresh counts starting at index 0.
            lists.clear();
            serverInit();//接受广播然后更新数据
        }
    };

    /**
     * Serves pages straight from fragments. getPageTitle is not overridden, so tab labels come
     * only from the custom views.
     */
    public class FragmentPagerAdapterServiceRecord extends FragmentPagerAdapter {

        public FragmentPagerAdapterServiceRecord(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Returns the stored seller token, or an empty string when none is saved. The value is read
     * from preferences on every call.
     */
    public String getToken() {
        String token = "";
        if (sharedPreferences.getString("sellerToken", "") != null && !sharedPreferences.getString("sellerToken", "").equals(""))
            token = sharedPreferences.getString("sellerToken", "");
        return token;

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initControl. The four cancelAll tags match those set on
        // each request, so no callback touches the destroyed views.
        getActivity().unregisterReceiver(receiver);
        requestQueue.cancelAll("sellerWaitOderTakingStringRequest");
        requestQueue.cancelAll("sellerRecordDfwStringRequest");
        requestQueue.cancelAll("sellerDhfStringRequest");
        requestQueue.cancelAll("sellerYwcStringRequest");
        super.onDestroy();
    }
}
