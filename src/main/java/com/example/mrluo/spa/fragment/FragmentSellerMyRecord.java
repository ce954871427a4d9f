/*
 * Runs the seller's account page. On every resume it fetches the seller's latest deal records and
 * profile using the token stored in sellerInfoSp, and fills the page from the responses. The first
 * record returned sets the stored id, the amount shown and whether the confirm-receipt banner
 * appears. Confirming posts status 2 for that id and hides the banner when the server answers 201.
 * Other clicks open record screens, call the number shown in asker_phone after a CALL_PHONE
 * permission check, or log out through EMClient and clear the seller preferences before returning
 * to login. All requests share one Volley queue and the stringRequest field.
 */
package com.example.mrluo.spa.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.entity.RecordList;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.view.RoundImageViewByXfermode;
import com.example.mrluo.spa.views.ConsumptionRecordActivity;
import com.example.mrluo.spa.views.LoginActivity;
import com.example.mrluo.spa.views.SellerConsumptionRecordActivity;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSellerMyRecord extends Fragment implements View.OnClickListener {
    /**
     * Reassigned by each request method. Each request is queued right after it is built, so
     * overwriting the field does not cancel earlier requests.
     */
    private StringRequest stringRequest;
    private RequestQueue requestQueue;
    private RelativeLayout rl_get_record;
    private RelativeLayout rl_money_out;
    private TextView tv_get_record;
    private TextView text_money_out;
    private TextView text_sure_money;
    private LinearLayout ll_sure_money;
    private TextView text_money_amount;
    private SharedPreferences sharedPreferences = null;
    private SharedPreferences.Editor editor = null;
    private RoundImageViewByXfermode seller_head_img;
    private TextView seller_name;
    private TextView have_money;
    private TextView asker_phone;
    private RelativeLayout rl_seller_asker;
    private RelativeLayout rl_cancel;
    private TextView text_cancel;
    private SharedPreferences sharedPreferences1;
    private SharedPreferences.Editor editor1;
    /**
     * Null until the first record response arrives. It is passed as a Serializable extra to the
     * withdrawal screen.
     */
    private List<RecordList.RowsBean> sellerRecordList;
    private int newestStatus;
    /**
     * Id of the first record returned by serverInit. It is 0 until then, and serverChangeStatus
     * sends it.
     */
    private int id;
    private VolleyEerroUtil volleyErrorUtis = new VolleyEerroUtil();
    private Gson gson = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_seller, container, false);
        iniControl(view);
        return view;
    }

    private void iniControl(View view) {
        // Built from the application context rather than from the activity.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        rl_get_record = ((RelativeLayout) view.findViewById(R.id.rl_get_record));
        rl_money_out = ((RelativeLayout) view.findViewById(R.id.rl_money_out));
        tv_get_record = ((TextView) view.findViewById(R.id.tv_get_record));
        text_money_out = ((TextView) view.findViewById(R.id.text_money_out));
        text_money_amount = ((TextView) view.findViewById(R.id.text_money_amount));
        text_sure_money = ((TextView) view.findViewById(R.id.text_sure_money));
        ll_sure_money = ((LinearLayout) view.findViewById(R.id.ll_sure_money));
        seller_head_img = ((RoundImageViewByXfermode) view.findViewById(R.id.seller_head_img));
        seller_name = ((TextView) view.findViewById(R.id.seller_name));
        have_money = ((TextView) view.findViewById(R.id.have_money));
        asker_phone = ((TextView) view.findViewById(R.id.asker_phone));
        rl_seller_asker = ((RelativeLayout) view.findViewById(R.id.rl_seller_asker));
        rl_cancel = ((RelativeLayout) view.findViewById(R.id.rl_cancel));


        initDatas();
        // Listeners are set after every view has been found, because initListener uses these
        // fields.
        initListener();
    }

    private void initDatas() {
    }

    private void initListener() {
        rl_get_record.setOnClickListener(this);
        tv_get_record.setOnClickListener(this);
        text_sure_money.setOnClickListener(this);
        rl_money_out.setOnClickListener(this);
        rl_cancel.setOnClickListener(this);
        rl_seller_asker.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built up front and used only by the cases that start an activity.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.text_sure_money://确认到账
                // Confirms receipt for the record whose id serverInit stored.
                serverChangeStatus();

                break;
            case R.id.rl_money_out://提现
                // Null if serverInit has not answered yet. The list is passed as a Serializable
                // extra.
                intent.putExtra("sellerRecordList", (Serializable) sellerRecordList);
                intent.setClass(getActivity(), SellerConsumptionRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_seller_asker://有问题请联系客服人员
                checkPermission();
                break;
            case R.id.rl_get_record://查看全部金额
                // The row and its text both open the same record screen with code "2".
                intent.putExtra("code", "2");
                intent.setClass(getActivity(), ConsumptionRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_get_record://查看全部金额
                intent.putExtra("code", "2");
                intent.setClass(getActivity(), ConsumptionRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_cancel://退出登录
                // The dialog's cancel button does nothing.
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage("确定退出")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // getToken, called first by onResume, always sets sharedPreferences.
                                EMClient.getInstance().logout(false, new EMCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        // Clears every entry in sellerInfoSp, so getToken returns
                                        // null afterwards.
                                        editor = sharedPreferences.edit();
                                        editor.clear();
                                        editor.commit();

                                        sharedPreferences1 = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                                        editor1 = sharedPreferences1.edit();
                                        getActivity().finish();
                                        Intent intent1 = new Intent(getActivity(), LoginActivity.class);
                                        intent1.putExtra("sellerBack", "sellerBack");
                                        // LoginActivity receives the extra sellerBack. The
                                        // activity has already been asked to finish, but
                                        // getActivity() still returns it here, so the new screen
                                        // is started from it.
                                        getActivity().startActivity(intent1);
                                    }

                                    @Override
                                    public void onError(int code, String error) {
                                        // On failure nothing is cleared and the page stays open.
                                        // Only a log line is written.
                                        Log.d("register=", code + "ll" + error.toString());
                                    }

                                    @Override
                                    public void onProgress(int progress, String status) {
                                        Log.d("register==", progress + "22" + status.toString());
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消",null)
                        .show();


                break;
        }
    }

    private void checkPermission() {
        // There are three outcomes. If the permission is granted, the call is placed straight
        // away. If Android says a rationale should be shown, the user is sent to the app's
        // settings page. Otherwise the system permission dialog is shown with request code 1.
        int checkCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                Toast.makeText(getActivity(), "请授权！", Toast.LENGTH_LONG).show();
                //如果用户拒绝过或不存在该权限，跳转到设置界面授权
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

            } else {
                //申请授权
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        } else {
            //拨打电话
            CallPhone();
        }
    }

    private void CallPhone() {
        // An empty number shows a toast instead of placing a call.
        if (asker_phone.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "号码不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            // ACTION_CALL dials directly, which is why CALL_PHONE must be granted first.
            intent.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + asker_phone.getText().toString());
            intent.setData(data);
            startActivity(intent);

        }
    }

    private void serverChangeStatus() {
        // Sends status=2 for the stored record id, which is 0 if no record has loaded yet.
        String url = URL_Addr.APP_URL + "app/user/updateddeal?id=" + id + "&status=2";

        stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a body of exactly "201" counts as success. Any other body is ignored
                // without a message.
                if (response.equals("201")) {
                    ToastUtil.show(getActivity(), "确认到账成功");
                    ll_sure_money.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyErrorUtis.getVolley(getActivity(), error);

            }
        });

        stringRequest.setTag("updateddealStringRequest");
        // Sets a 20-second timeout, no retries and a backoff multiplier of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    private void serverInit() {
        // Fetches only the first page of 10 records.
        String url = URL_Addr.APP_URL + "app/user/getdealrecordlist?token=" + getToken() + "&page=1&rows=10";
        stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                gson = new Gson();
                sellerRecordList = new ArrayList<>();
                RecordList recordList = gson.fromJson(response, RecordList.class);
                // Only the first row drives this page. The full list is kept for the withdrawal
                // screen.
                sellerRecordList.addAll(recordList.getRows());

                if (sellerRecordList != null && sellerRecordList.size() > 0) {
                    id = sellerRecordList.get(0).getId();
                    if (sellerRecordList.size() != 0) {
                        // The first record's cost is shown as it arrives, unlike the profile
                        // money, which is divided by 100.
                        text_money_out.setText(sellerRecordList.get(0).getCost());
                    }
                    if (sellerRecordList != null && sellerRecordList.size() != 0) {

                        newestStatus = sellerRecordList.get(0).getStatus();
                        // Status 1 shows the banner; for example, cost "50" gives "你有50元进账！". Any
                        // other status hides it.
                        if (sellerRecordList.get(0).getStatus() == 1) {
                            ll_sure_money.setVisibility(View.VISIBLE);
                            text_money_amount.setText("你有" + sellerRecordList.get(0).getCost() + "元进账！");
                        } else {
                            ll_sure_money.setVisibility(View.GONE);
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyErrorUtis.getVolley(getActivity(), error);

            }
        });

        stringRequest.setTag("sellerRecordListStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    public String getToken() {
        // Returns null, not "", when sellerInfoSp has no non-empty sellerToken.
        String token = null;
        sharedPreferences = getActivity().getSharedPreferences("sellerInfoSp", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("sellerToken", "") == null || sharedPreferences.getString("sellerToken", "").equals("")) {
        } else {
            editor = sharedPreferences.edit();
            token = sharedPreferences.getString("sellerToken", "");
        }
        return token;
    }

    @Override
    public void onResume() {

        // Both requests run on every resume, before super.onResume, so the page refreshes after
        // returning from the record or withdrawal screens.
        serverInit();
        serverInfo();
        super.onResume();
    }

    private void serverInfo() {
        String url = URL_Addr.APP_URL + "app/user/getuser?token=" + getToken();
        stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body leaves the views unchanged. A malformed body is caught as a
                // JSONException and only printed.
                if (!response.equals("")) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        // A userphoto of "1" means the logo is shown. Otherwise Glide loads
                        // IMG_URL plus the value and shows the logo while it loads.
                        if (jsonObject.getString("userphoto").equals("1")) {
                            seller_head_img.setImageResource(R.drawable.logo);
                        }else{
                            Glide.with(getActivity()).load(URL_Addr.IMG_URL+ jsonObject.getString("userphoto")).placeholder(R.drawable.logo).into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    seller_head_img.setImageDrawable(resource);
                                }
                            });
                        }
                        // Money is in hundredths, so "2550" shows as "25.5¥".
                        have_money.setText(Double.parseDouble(jsonObject.getString("money")) / 100 + "¥");
                        // A name of "1" makes the page show the phone number instead.
                        if(jsonObject.getString("name").equals("1")){
                            seller_name.setText(jsonObject.getString("phone"));
                        }else{
                            if(!jsonObject.getString("name").equals("1")){
                                seller_name.setText(jsonObject.getString("name"));
                            }else{
                                if(seller_name.getText().toString().equals(jsonObject.getString("name"))){

                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyErrorUtis.getVolley(getActivity(), error);

            }
        });
        stringRequest.setTag("serverSellerInfoStringRequest");
        // Uses a shorter 2-second timeout than the other requests, still with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }
}
