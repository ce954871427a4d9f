/*
 * Handles phone-and-password login against the app server, then branches on the account type the
 * server returns. onClick validates the fields and calls sendToServer, which posts the phone in
 * the URL and the password as a form parameter; its response stores the token in SharedPreferences
 * and chains either serverInitUserInfo for an ordinary user or serverGetSellerInfo for a seller.
 * Each chained request shows a success dialog whose confirm button logs into the Hyphenate chat
 * client, writes profile data to the "user" preferences and leaves for the next screen. The token,
 * account and requestQueue fields carry state between these asynchronous steps.
 */
package com.example.mrluo.spa.views;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.utils.EditlimitUtil;
import com.example.mrluo.spa.utils.IntentUtil;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.view.RegularUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView forget_pwd, register_rightNow, text_login;
    private EditText edit_account, edit_password;
    private ImageView img_login_img;
    private RequestQueue requestQueue;
    /**
     * Filled from the login reply's token field, which on a type 0 reply carries the error message
     * instead, and passed back to callers as the token extra.
     */
    private String token = "";
    private String sellerInfo = "";
    /**
     * Phone number read from the getuser reply; it stays empty if that reply lacks a phone field,
     * and signIn then logs in with an empty name.
     */
    private String account="";//真实账号

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Order matters: initDatas and initListener use the views that initViews looks up, and
        // initViews also creates the requestQueue that every request method adds to.
        initViews();
        initDatas();
        initListener();

    }

    private void initViews() {
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        forget_pwd = (TextView) findViewById(R.id.forget_pwd);
        register_rightNow = (TextView) findViewById(R.id.register_rightNow);
        text_login = (TextView) findViewById(R.id.text_login);
        edit_account = (EditText) findViewById(R.id.edit_account);
        edit_password = (EditText) findViewById(R.id.edit_password);
        img_login_img = (ImageView) findViewById(R.id.img_login_img);
    }

    private void initDatas() {
        img_login_img.setImageResource(R.drawable.logo);
        edit_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        edit_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String editable = charSequence.toString();
                //过滤汉字
                String str = EditlimitUtil.fhanziFilter(editable);
                // Calling setText fires onTextChanged again; the equality check stops the loop
                // because the second pass sees text that is already filtered. setSelection puts
                // the cursor back at the end, since setText resets it.
                if (!editable.equals(str)) {
                    edit_password.setText(str);
                    edit_password.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initListener() {
        forget_pwd.setOnClickListener(this);
        register_rightNow.setOnClickListener(this);
        text_login.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_login:

                // Checks run in order and stop at the first failure: empty phone, a phone that
                // RegularUtil.isMobile rejects, then empty password; only when all pass is a
                // request sent.
                if (edit_account.getText().toString().equals("")) {
                    ToastUtil.show(this, "账号不能为空");
                } else if (!RegularUtil.isMobile(edit_account.getText().toString())) {
                    ToastUtil.show(this, "请输入正确的手机号");
                } else if (edit_password.getText().toString().equals("")) {
                    ToastUtil.show(this, "密码不能为空");
                } else {
                    sendToServer();
                }
                break;
            case R.id.forget_pwd:
                IntentUtil.startA(getBaseContext(), ResetPwdActivity.class);
                break;
            case R.id.register_rightNow:
                IntentUtil.startA(getBaseContext(), RegisterActivity.class);
                break;
        }
    }

    private void sendToServer() {
        //发送服务器验证
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("登录中");
        progressDialog.show();

        // The phone travels in the URL query while the password goes in the POST body through
        // getParams.
        String uri = URL_Addr.APP_URL + "app/user/login?phone=" + edit_account.getText().toString();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                //在这里解析json
                String output = "";
                //这里需要转码，中文乱码
                try {
                    // StringRequest decodes the body with the charset from the response headers
                    // and falls back to ISO-8859-1; turning the string back into ISO-8859-1 bytes
                    // recovers the raw bytes so they can be decoded as UTF-8.
                    output = new String(s.getBytes("iso-8859-1"), "UTF-8");
                    try {
                        JSONObject jsonObject = new JSONObject(output);
                        // Both type and token must be present, or getString throws, the
                        // JSONException is printed, and none of the branches below run.
                        final String type = jsonObject.getString("type");
                        token = jsonObject.getString("token");
                        progressDialog.dismiss();
                        //账户不存在
                        if (type.equals("0") && token.equals("账户不存在，请注册！")) {
                            new AlertDialog.Builder(LoginActivity.this).setTitle("提示").setMessage(token).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent(getBaseContext(), RegisterActivity.class));
                                }
                            }).setNegativeButton("取消", null).show();
                        }
                        //密码错误
                        if (type.equals("0") && token.equals("密码错误，请重新登录！")) {
                            new AlertDialog.Builder(LoginActivity.this).setTitle("提示").setMessage(token).setPositiveButton("确定", null).setNegativeButton("取消", null).show();
                        }
                        //type=1,商城账号，2：商家账号
                        if (type.equals("1")) {
                            //普通用户登录成功
                            //登陆成功后，将token保存到sp中
                            SharedPreferences sp = getSharedPreferences("userInfoSp", MODE_PRIVATE);
                            // commit writes synchronously, so the token is on disk before the
                            // user-info request that follows.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("userToken", token);
                            editor.commit();
                            serverInitUserInfo();
                        }
                        if (type.equals("2")) {
                            //商家登录
                            //登陆成功后，将token保存到sp中
                            SharedPreferences sp = getSharedPreferences("sellerInfoSp", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("sellerToken", token);
                            editor.commit();
                            //获取商家信息
                            serverGetSellerInfo();


                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                // The class is compared with ==, so only the exact type matches;
                // NoConnectionError, which extends NetworkError, reaches its own branch, and it,
                // ParseError and the plain VolleyError case only log without telling the user.
                Class eer = volleyError.getClass();
                if (eer == AuthFailureError.class) {
                    Log.d("------", "AuthFailureError");
                    Toast.makeText(LoginActivity.this, "未授权，请重新登录", Toast.LENGTH_LONG).show();
                } else if (eer == NetworkError.class) {
                    Log.d("------", "NetworkError");
                    Toast.makeText(LoginActivity.this, "网络连接错误，请重新登录", Toast.LENGTH_LONG).show();
                } else if (eer == NoConnectionError.class) {
                    Log.d("------", "NoConnectionError");

                } else if (eer == ServerError.class) {
                    Log.d("------", "ServerError");
                    Toast.makeText(LoginActivity.this, "服务器未知错误，请重新登录", Toast.LENGTH_LONG).show();

                } else if (eer == TimeoutError.class) {
                    Log.d("------", "TimeoutError");
                    Toast.makeText(LoginActivity.this, "连接超时，请重新登录", Toast.LENGTH_LONG).show();
                } else if (eer == ParseError.class) {
                    Log.d("------", "ParseError");
                } else if (eer == VolleyError.class) {
                    Log.d("------", "General error");
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as a form-encoded body because the request method is POST.
                Map<String, String> params = new HashMap<String, String>();
                params.put("password", edit_password.getText().toString());
                return params;
            }
        };
        stringRequest.setTag("loginStringRequst");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;//超时一次
            }
        });
        requestQueue.add(stringRequest);


    }

    private void serverInitUserInfo() {
        // Runs only after a type 1 login; token is the value just stored under userToken.
        String uri = URL_Addr.APP_URL + "app/user/getuser?token=" + token;
        final StringRequest stringRequest1 = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    // If parsing fails, the dialog below still appears, with account left at its
                    // previous value.
                    account=jsonObject.getString("phone");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new AlertDialog.Builder(LoginActivity.this).setTitle("提示").setMessage("登录成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The whole getuser reply is handed to signIn, which reads name and
                        // userphoto from it.
                        signIn(s);//登录环信
                        // Without a non-empty sellerBack extra, the activity returns result code 2
                        // with the token to whoever started it; with one, it opens MainActivity
                        // instead, also carrying the token.
                        if (getIntent().getStringExtra("sellerBack") == null || getIntent().getStringExtra("sellerBack").equals("")) {
                            Intent intent = new Intent();
                            intent.putExtra("token", token);
                            setResult(2, intent);
                            finish();
                        } else {
                            Intent intent = new Intent(getBaseContext(), MainActivity.class);
                            intent.putExtra("token", token);
                            startActivity(intent);
                            finish();
                        }
                    }
                }).setNegativeButton("取消", null).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure here is only logged; the progress dialog was already dismissed, so the
                // screen stays on the login form.
                Log.d("sss==", "" + volleyError.toString());
            }
        });
        stringRequest1.setTag("fragmentMyStringRequest");
        stringRequest1.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;//超时一次
            }
        });
        requestQueue.add(stringRequest1);
    }

    private void signIn(String s) {
        //登录环信
        EMClient.getInstance().login(account.trim(), "1", new EMCallBack() {
            @Override
            public void onSuccess() {
                EMClient.getInstance().chatManager().loadAllConversations();
                //将个人信息用户名和头像保存到本地sp中
                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A name of "1" is treated as no nickname and saves the phone instead; any
                    // other non-empty name is saved as is, and an empty name writes no username at
                    // all.
                    if (jsonObject.getString("name").equals("1")) {
                        editor.putString("username", account);//如果没有昵称，保存手机号
                    } else if (!jsonObject.getString("name").equals("1") && !jsonObject.getString("name").equals("")) {
                        editor.putString("username", jsonObject.getString("name"));//保存用户昵称
                    }

                    // userphoto follows the same rule: "1" stores the default avatar address, a
                    // non-empty value is prefixed with IMG_URL, so a.jpg becomes IMG_URL + a.jpg,
                    // and an empty value stores nothing.
                    if (jsonObject.getString("userphoto").equals("1")) {
                        //保存默认头像
                        editor.putString("usericon", "http://img5.duitang.com/uploads/item/201507/21/20150721172011_mGYkh.thumb.224_0.jpeg");//保存用户头像
                    } else if (!jsonObject.getString("userphoto").equals("1") && !jsonObject.getString("userphoto").equals("")) {
                        editor.putString("usericon", URL_Addr.IMG_URL + jsonObject.getString("userphoto"));//保存用户头像
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // commit runs even after a JSONException, keeping whichever keys were put before
                // the failure.
                editor.commit();
                Log.d("onSuccess=", "登录成功");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("register==", s.toString());
            }

            @Override
            public void onProgress(int i, String s) {
                Log.d("register=", s.toString());
            }
        });
    }

    private void serverGetSellerInfo() {
        // Runs only after a type 2 login and looks up the shop by the seller token.
        String sellerUri = URL_Addr.APP_URL + "app/user/getshopByphone?token=" + token;
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, sellerUri, new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                // The reply is parsed only when the user confirms; if shopTitle is missing,
                // neither the chat login nor the id save happens, if only id is missing the id
                // save is skipped, and SellerMainActivity opens in every case.
                new AlertDialog.Builder(LoginActivity.this).setTitle("提示").setMessage("登录成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //进入后台，存储作坊id至sp中
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            signInSeller(jsonObject.getString("shopTitle"));
                            SharedPreferences sharedPreferences=getSharedPreferences("shopId",MODE_PRIVATE);
                            SharedPreferences.Editor editor=sharedPreferences.edit();
                            editor.putString("id",jsonObject.getString("id"));
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent(LoginActivity.this, SellerMainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }).setNegativeButton("取消", null).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Unlike GuideActivity, a new VolleyEerroUtil is made for each failure.
                VolleyEerroUtil volleyEerroUtil=new VolleyEerroUtil();
                volleyEerroUtil.getVolley(getBaseContext(),volleyError);
            }
        });
        stringRequest.setTag("getSellerInfoStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;//超时一次
            }
        });
        requestQueue.add(stringRequest);
    }
    private void signInSeller(final String s) {
        //登录环信
        EMClient.getInstance().login(edit_account.getText().toString().trim(), "1", new EMCallBack() {
            @Override
            public void onSuccess() {
                EMClient.getInstance().chatManager().loadAllConversations();
                //将个人信息用户名和头像保存到本地sp中
                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // s is the shopTitle passed from serverGetSellerInfo; the typed password is stored
                // alongside it.
                editor.putString("username", s);//保存店铺名
                editor.putString("password", edit_password.getText().toString().trim());
                editor.putString("usericon", "http://img5.duitang.com/uploads/item/201507/21/20150721172011_mGYkh.thumb.224_0.jpeg");//保存默认头像
                editor.commit();
            }

            @Override
            public void onError(int i, String s) {
                Log.d("register=", s.toString());
            }

            @Override
            public void onProgress(int i, String s) {
                Log.d("register=", s.toString());
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back always reports result code 2 with the current token, which is empty before any
        // reply and may hold a server error message after a failed login.
        Intent intent = new Intent(getBaseContext(), MainActivity.class);
        intent.putExtra("token", token);
        setResult(2, intent);
        super.onBackPressed();
        finish();
    }
}
