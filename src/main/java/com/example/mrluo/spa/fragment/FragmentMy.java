/*
 * Shows the signed-in user's profile screen and switches between a login/register prompt and the
 * user's details, depending on whether "userToken" in the "userInfoSp" preferences is empty. Each
 * time the view is created, and on every resume and pull-to-refresh, serverInit sends a GET with
 * that token and fills in the balance, avatar and name along with the profile fields that onClick
 * later passes to the edit screen. An empty reply clears the stored login and shows the prompt
 * again. Logout goes through a confirm dialog, then the EMClient logout, then clears the
 * preferences and finishes the host activity. Login is started with request code 1, and
 * onActivityResult reads the returned token.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.view.RoundImageViewByXfermode;
import com.example.mrluo.spa.views.CollectActivity;
import com.example.mrluo.spa.views.EditActivity;
import com.example.mrluo.spa.views.LoginActivity;
import com.example.mrluo.spa.views.RechargeActivity;
import com.example.mrluo.spa.views.RegisterActivity;
import com.example.mrluo.spa.views.ServiceRecordActivity;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every clickable view itself, sending each one to the right branch of onClick by view id.
 */
public class FragmentMy extends Fragment implements View.OnClickListener {
    /**
     * Created in initControls and stopped in onDestroyView, so its life matches that of the
     * fragment's view.
     */
    private RequestQueue requestQueue = null;

    private PtrClassicFrameLayout fragmentMy_ptrClassicFrameLayout;
    private TextView my_collect;
    private RelativeLayout rl_my_collect;
    private TextView my_service_record;
    private RelativeLayout rl_my_service_record;
    private RoundImageViewByXfermode touxiang_img;
    private TextView tv_name;
    private TextView text_login;
    private TextView text_register;
    private FrameLayout frame_userInfo;
    private LinearLayout login_or_register;
    private TextView text_cancel;
    private ImageView img_cancel;
    private TextView text_amount;
    private ImageView img_my_server_record;
    private LinearLayout ll_my;

    private RelativeLayout relative_my_asker;
    private TextView asker_phone;
    private ImageView img_collect;


    /**
     * Copy of the "userToken" preference. It is reloaded in initControls and onResume, and
     * replaced by the login result. Logout and the profile request both depend on it.
     */
    private String token = "";
    /**
     * Bound to "userInfoSp". getToken and getToken2 rebind it before they read, and onResume
     * rebinds it and editor together.
     */
    private SharedPreferences sharedPreferences=null;
    private SharedPreferences.Editor editor = null;


    /**
     * Bound to the "user" preferences. In this class editor1 only shows up in the logout log
     * message.
     */
    private SharedPreferences sharedPreferences1=null;
    private SharedPreferences.Editor editor1 = null;

    /**
     * Profile values filled in by serverInit; each stays "" until a reply sets it. onClick copies
     * them into the bundle for the edit screen.
     */
    private String userId="";
    private String birthday="";
    private String userphoto="";
    private String upkeepyear="";
    private String name="";
    private String conditions="";
    private String sexGet="";

    private TextView text_recharge_rightnow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the fragment host attaches it and root
        // layout params from the XML are not applied.
        View view = inflater.inflate(R.layout.fragment_my, null);
        initControls(view);
        return view;
    }

    private void initControls(View view) {
        // This creates a new Volley queue each time the view is created. onDestroyView cancels
        // the request by its tag and stops the queue.
        requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());

        fragmentMy_ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.fragmentMy_ptrClassicFrameLayout);
        my_collect = (TextView) view.findViewById(R.id.my_collect);
        rl_my_collect = (RelativeLayout) view.findViewById(R.id.rl_my_collect);
        my_service_record = (TextView) view.findViewById(R.id.my_service_record);
        rl_my_service_record = (RelativeLayout) view.findViewById(R.id.rl_my_service_record);
        touxiang_img = (RoundImageViewByXfermode) view.findViewById(R.id.touoxiang_img);
        tv_name = (TextView) view.findViewById(R.id.tv_phone);
        text_login = (TextView) view.findViewById(R.id.text_login);
        text_register = (TextView) view.findViewById(R.id.text_register);

        frame_userInfo = (FrameLayout) view.findViewById(R.id.frame_userInfo);
        login_or_register = (LinearLayout) view.findViewById(R.id.login_or_register);
        text_cancel = (TextView) view.findViewById(R.id.text_cancel);
        img_cancel = (ImageView) view.findViewById(R.id.img_cancel);
        text_amount = (TextView) view.findViewById(R.id.text_amount);
        img_my_server_record = (ImageView) view.findViewById(R.id.img_my_server_record);

        ll_my = (LinearLayout) view.findViewById(R.id.ll_my);

        relative_my_asker = (RelativeLayout) view.findViewById(R.id.relative_my_asker);
        asker_phone = (TextView) view.findViewById(R.id.asker_phone);


        img_collect = (ImageView) view.findViewById(R.id.img_collect);

        text_recharge_rightnow = (TextView) view.findViewById(R.id.text_recharge_rightnow);


        sharedPreferences1 = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        editor1 = sharedPreferences1.edit();

        sharedPreferences = getActivity().getSharedPreferences("userInfoSp", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // With "" as the default, a missing key counts as logged out.
        token = sharedPreferences.getString("userToken", "");
        // Logged out hides the user block and avatar and clears the top padding. Logged in adds
        // 190 px of top padding, which onResume later replaces with 250.
        if(token.equals("")){
            frame_userInfo.setVisibility(View.GONE);
            touxiang_img.setVisibility(View.GONE);
            login_or_register.setVisibility(View.VISIBLE);

            ll_my.setPadding(0,0,0,0);
        }else if(!token.equals("")){
            frame_userInfo.setVisibility(View.VISIBLE);
            touxiang_img.setVisibility(View.VISIBLE);
            login_or_register.setVisibility(View.GONE);
            ll_my.setPadding(0,190,0,0);
        }

        // Listeners are attached before the first request so that pull-to-refresh works while it
        // is still in flight.
        initListener();
        // Because onResume also calls serverInit, the request goes out twice the first time the
        // view is shown.
        serverInit();
    }

    private void initListener() {
        my_collect.setOnClickListener(this);
        rl_my_collect.setOnClickListener(this);
        img_collect.setOnClickListener(this);
        my_service_record.setOnClickListener(this);
        rl_my_service_record.setOnClickListener(this);
        touxiang_img.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        text_login.setOnClickListener(this);
        text_register.setOnClickListener(this);
        text_cancel.setOnClickListener(this);
        img_cancel.setOnClickListener(this);
        img_my_server_record.setOnClickListener(this);
        text_recharge_rightnow.setOnClickListener(this);
        relative_my_asker.setOnClickListener(this);
        // A pull to refresh sends the profile request again. Both of serverInit's listeners call
        // refreshComplete to stop the header.
        fragmentMy_ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                serverInit();
            }
        });
    }


    @Override
    public void onClick(View view) {
        // The bundle is built on every click but only used by the two EditActivity branches. The
        // name comes from the label on screen, so it holds whatever the last reply set.
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("birthday", birthday);
        bundle.putString("name", tv_name.getText().toString());
        bundle.putString("conditions", conditions);
        bundle.putString("sexget", sexGet);
        bundle.putString("userphoto",userphoto);
        bundle.putString("upkeepyear",upkeepyear);
        switch (view.getId()) {
            case R.id.my_collect:
                // The label, the row and the icon of the collection entry all go through
                // getToken2, and the service-record trio all go through getToken.
                getToken2();
                break;
            case R.id.rl_my_collect:
                getToken2();
                break;
            case R.id.my_service_record:
                getToken();
                break;
            case R.id.rl_my_service_record:
                getToken();
                break;
            case R.id.tv_phone:
                IntentUtil.startA(getActivity(), EditActivity.class, bundle);
                break;
            case R.id.touoxiang_img:
                IntentUtil.startA(getActivity(), EditActivity.class, bundle);
                break;
            case R.id.text_login:
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // Request code 1 ties this launch to the branch in onActivityResult that reads the
                // "token" extra.
                startActivityForResult(intent, 1);
                break;
            case R.id.text_register:
                IntentUtil.startA(getActivity(), RegisterActivity.class);
                break;
            case R.id.text_cancel:
                //退出当前登录的用户
                if(!token.equals("")){
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定退出").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only when the chat logout succeeds are the "userInfoSp"
                                    // values cleared and the host activity finished. On error or
                                    // progress the code just logs, and the local login stays as it
                                    // is.
                                    EMClient.getInstance().logout(true, new EMCallBack() {

                                        @Override
                                        public void onSuccess() {
                                            //用户退出成功后修改sp存储的数据
                                            editor.clear();
                                            editor.commit();
                                            Log.d("loginout=", "退出成功" + editor1 + ":" + editor);
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            Log.d("loginout=", s);
                                        }

                                        @Override
                                        public void onProgress(int i, String s) {
                                            Log.d("loginout=", s);
                                        }
                                    });
                                }
                            }
                    ).setNegativeButton("取消", null).show();
                }else{
                    ToastUtil.show(getActivity(), "当前未登录");
                }
                break;
            case R.id.img_cancel:
                //退出当前登录的用户
                if(!token.equals("")) {
                    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("确定退出").setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EMClient.getInstance().logout(true, new EMCallBack() {

                                        @Override
                                        public void onSuccess() {
                                            //用户退出成功后修改sp存储的数据
                                            editor.clear();
                                            editor.commit();
                                            Log.d("loginout=", "退出成功" + editor1 + ":" + editor);
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void onError(int i, String s) {
                                            Log.d("loginout=", s);
                                        }

                                        @Override
                                        public void onProgress(int i, String s) {
                                            Log.d("loginout=", s);
                                        }
                                    });
                                }
                            }
                    ).setNegativeButton("取消", null).show();
                }else{
                    ToastUtil.show(getActivity(), "当前未登录");
                }
                break;
            case R.id.img_my_server_record:
                getToken();
                break;
            case R.id.img_collect:
                getToken2();
                break;
            case R.id.relative_my_asker:
                //拨打电话功能
                checkPermission();
                break;
            case R.id.text_recharge_rightnow:
                IntentUtil.startA(getActivity(),RechargeActivity.class);
                break;
        }
    }

    private void checkPermission() {
        // CallPhone is reached only when the permission is already granted at the time of the tap.
        // The other two paths either open settings or request the permission, and neither dials
        // here.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // This is true when the user denied the permission before. In that case the code opens
            // this app's settings page instead of asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                //用户此前拒绝过该权限
                Toast.makeText(getActivity(), "请授权！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                //这里就是直接跳转到本app的设置界面，可以直接在设置界面请求权限
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                //弹出dialog 请求权限
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE},
                        1);
            }
        } else {
            CallPhone();
        }
    }

    private void CallPhone() {
        // The number is whatever text the asker_phone view holds. If it is empty, a toast is shown
        // and no intent is started.
        if (asker_phone.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "号码不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            // A "tel:" URI with ACTION_CALL starts the call directly, not the dialer, which is why
            // the permission check comes first.
            Uri data = Uri.parse("tel:" + asker_phone.getText().toString());
            intent.setData(data);
            startActivity(intent);
        }
    }

    private void serverInit() {
        // The token is added to the query as it is. If it is empty, the request is still sent with
        // "token=" and nothing after it.
        final String url = URL_Addr.APP_URL + "app/user/getuser?token=" + token;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The pull-to-refresh spinner is stopped before parsing, so it also stops when the
                // body is empty or fails to parse. The error listener below stops it too.
                fragmentMy_ptrClassicFrameLayout.refreshComplete();
                Log.d("thisis=",s);
                // An empty body is treated as an invalid login: the stored data is cleared and the
                // login prompt is shown.
                if (!s.equals("")) {
                    try {
                        // The fields are read in order inside one try. If a key is missing, the
                        // fields before it keep their new values and the ones after it keep their
                        // old ones.
                        JSONObject jsonObject = new JSONObject(s);
//                解析用户余额
                        text_amount.setText(""+(Double.parseDouble(jsonObject.getString("money")))/100);
                        userId = jsonObject.getString("userId");
                        birthday = jsonObject.getString("birthday");
                        upkeepyear= jsonObject.getString("upkeepyear");
                        // The value "1" selects the bundled drawable and leaves the userphoto
                        // field at its earlier value. Any other value is added to IMG_URL and
                        // loaded.
                        if(jsonObject.getString("userphoto").equals("1")){
                            touxiang_img.setImageResource(R.drawable.spa);
                        }else {
                            userphoto=jsonObject.getString("userphoto");
                            Glide.with(getActivity()).load(URL_Addr.IMG_URL + jsonObject.getString("userphoto"))
                                    .placeholder(R.drawable.logo)
                                    .into(new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                           touxiang_img.setImageDrawable(resource);
                                        }
                                    });
                        }
                        sexGet = jsonObject.getString("sex");
                        tv_name.setText(jsonObject.getString("name"));
                        // Checks the raw body text, not the parsed keys, so that a reply without
                        // this field keeps the earlier conditions value.
                        if(s.contains("conditions")) {
                            conditions = jsonObject.getString("conditions");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    //空响应时清除sp存储的登录数据
                    editor.clear();
                    editor.commit();

                    frame_userInfo.setVisibility(View.GONE);
                    touxiang_img.setVisibility(View.GONE);
                    login_or_register.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // No retry and no change to the layout on a network error; the refresh header is
                // simply closed.
                Log.d("sss==",""+volleyError.toString());
                fragmentMy_ptrClassicFrameLayout.refreshComplete();
            }
        });
        // The tag lets onDestroyView cancel this request, so no callback reaches views that have
        // been destroyed.
        stringRequest.setTag("fragmentMyStringRequest");
        // The timeout is 20 seconds with 0 retries and a backoff multiplier of 1, so a timeout
        // becomes an error straight away. The overridden getter reports 1 to anything that reads
        // it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,0,1) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                // Only result code 2 from the login screen is handled. Other codes leave the token
                // and the layout unchanged.
                switch (resultCode){
                    case 2:
                        // onResume runs after this when the fragment returns and reads
                        // "userInfoSp" again, so its token and 250 px padding take the place of
                        // what is set here.
                        token = data.getStringExtra("token");
                        if(token.toString().equals("")){
                            frame_userInfo.setVisibility(View.GONE);
                            touxiang_img.setVisibility(View.GONE);
                            login_or_register.setVisibility(View.VISIBLE);
                            ll_my.setPadding(0,0,0,0);
                        }else if(!token.toString().equals("")){
                            frame_userInfo.setVisibility(View.VISIBLE);
                            touxiang_img.setVisibility(View.VISIBLE);
                            login_or_register.setVisibility(View.GONE);
                            ll_my.setPadding(0,190,0,0);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Reads the stored preference on each call, not the token field, and opens the service records
     * only for a non-empty token. Otherwise it offers the login screen under request code 1.
     */
    public void getToken() {
        sharedPreferences = getActivity().getSharedPreferences("userInfoSp", Context.MODE_PRIVATE);

        if(sharedPreferences.getString("userToken", "")!=null && !sharedPreferences.getString("userToken", "").equals("")){
            IntentUtil.startA(getActivity(), ServiceRecordActivity.class);
        }else{
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("当前未登录，是否去登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(i, 1);

                }
            }).setNegativeButton("取消", null).show();
        }
    }

    /**
     * Same check as getToken, but it opens the collection screen.
     */
    public void getToken2() {
        sharedPreferences = getActivity().getSharedPreferences("userInfoSp", Context.MODE_PRIVATE);

        if(sharedPreferences.getString("userToken", "")!=null && !sharedPreferences.getString("userToken", "").equals("")){
            IntentUtil.startA(getActivity(), CollectActivity.class);
        }else{
            new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("当前未登录，是否去登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(i, 1);

                }
            }).setNegativeButton("取消", null).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token and editor are reloaded on each resume, so a login or logout done in another
        // screen is picked up when the user comes back.
        sharedPreferences = getActivity().getSharedPreferences("userInfoSp", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        token = sharedPreferences.getString("userToken", "");
        if(token.equals("")){
            frame_userInfo.setVisibility(View.GONE);
            touxiang_img.setVisibility(View.GONE);
            login_or_register.setVisibility(View.VISIBLE);

            ll_my.setPadding(0,0,0,0);
        }else if(!token.equals("")){
            frame_userInfo.setVisibility(View.VISIBLE);
            touxiang_img.setVisibility(View.VISIBLE);
            login_or_register.setVisibility(View.GONE);
            ll_my.setPadding(0,250,0,0);
        }

        // Each resume sends a new profile request, so returning from the edit or recharge screen
        // updates the data shown.
        serverInit();
    }

    @Override
    public void onDestroyView() {
        // Canceling by tag before stopping drops any pending profile reply. Since initControls
        // makes a new queue for the next view, stopping this one doesn't affect later requests.
        requestQueue.cancelAll("fragmentMyStringRequest");
        requestQueue.stop();
        super.onDestroyView();
    }
}
