/*
 * Lets a user set a new password using a phone number and a verification code. Tapping the code
 * button sends a GET for a code and starts a one-second Handler countdown that keeps the button
 * disabled until the countdown ends. Tapping the reset button checks the three fields in order,
 * then posts the phone and code in the URL and the new password in the form body. Both requests
 * share one Volley queue created in bindLayout, so bindLayout and initViews must run before
 * initDatas, initListener or any click. Replies are re-decoded as UTF-8, and the reset reply is
 * matched against the bodies 201 and 204.
 */
package com.example.mrluo.spa.views;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.example.mrluo.spa.utils.EditlimitUtil;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.view.RegularUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title, text_reset_pwd, text_getVerify;
    /**
     * Kept in step with editIds: index 0 is the phone account, 1 the new password and 2 the
     * verification code, and every other method relies on these positions.
     */
    private EditText[] editTexts = new EditText[3];
    private int[] editIds = {R.id.edit_account, R.id.edit_reset_pwd, R.id.edit_verify_code};
    private RequestQueue requstQueue = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_reset_pwd);
        requstQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void initViews() {
        title = (TextView) findViewById(R.id.title_all);
        back = (ImageView) findViewById(R.id.back);
        text_reset_pwd = (TextView) findViewById(R.id.text_reset_pwd);
        text_getVerify =(TextView)findViewById(R.id.text_getVerify);
        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i] = (EditText) findViewById(editIds[i]);
        }


    }

    @Override
    protected void initDatas() {
        title.setText("修改密码");
        // Only the password field is filtered as the user types.
        editTexts[1].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String data = charSequence.toString();
                String tem = EditlimitUtil.fhanziFilter(data);
                // Rewrites the field only when the filter changed something, then puts the cursor
                // after the last kept character so typing continues at the end.
                if (!data.equals(tem)) {
                    editTexts[1].setText(tem);
                    editTexts[1].setSelection(tem.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    protected void initListener() {
        text_reset_pwd.setOnClickListener(this);
        text_getVerify.setOnClickListener(this);
        back.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {


            case R.id.text_reset_pwd:

                // Checks run in a fixed order and stop at the first failure with a toast: an empty
                // account, then a number RegularUtil.isMobile rejects, then an empty password,
                // then an empty code. The request is sent only when all four pass.
                if (editTexts[0].getText().toString().equals("")) {
                    ToastUtil.show(this, "账号不能为空");
                } else {
                    if (!RegularUtil.isMobile(editTexts[0].getText().toString())) {
                        ToastUtil.show(this, "手机号码格式不正确");
                    } else {
                        if (editTexts[1].getText().toString().equals("")) {

                            ToastUtil.show(this, "密码不能为空");
                        } else {
                            if (editTexts[2].getText().toString().equals("")) {

                                ToastUtil.show(this, "验证码不能为空");
                            } else {


                                ServerResetPwd();
                            }

                        }

                    }
                }

                break;
            case R.id.back:
                Util.back();
                break;
            case R.id.text_getVerify:
                // The countdown starts at once, without waiting for the code request to answer.
                serVerGetVerify();
                handler.sendEmptyMessage(1);

                break;

        }
    }

    /**
     * Seconds left on the code button; the handler counts it down and sets it back to 60.
     */
    private int i = 60;


    // Counts the verification button down once per second, then re-enables it
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Trace: the first message lowers 60 to 59 and shows 59s, and each later
                    // message, one second apart, lowers it again until 0s is shown. The next
                    // message finds 0, restores the button text, resets the count and re-enables
                    // the button about 61 seconds after the click.
                    if (i == 0) {

                        handler.removeMessages(1);
                        text_getVerify.setText("重新获取");
                        i = 60;
                        text_getVerify.setEnabled(true);
                    } else {
                        i--;

                        text_getVerify.setText(i + "s");
                        handler.sendEmptyMessageDelayed(1, 1000);

                        text_getVerify.setEnabled(false);
                    }
                    break;

            }
        }
    };

    private void ServerResetPwd() {
        // Phone and code go URL-encoded in the query string, while the password goes in the POST
        // body through getParams.
        String url = URL_Addr.APP_URL + "app/user/updatepassword?phone=" + Uri.encode(editTexts[0].getText().toString()) + "&code=" + Uri.encode(editTexts[2].getText().toString());
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Volley decodes the body with the charset from the response headers and falls
                    // back to ISO-8859-1; turning it back into those bytes and decoding them as
                    // UTF-8 recovers text the server sent as UTF-8.
                    String result = new String(s.getBytes("iso-8859-1"), "UTF-8");
                    // A body of 201 shows the success dialog, whose confirm button leaves the
                    // screen, and 204 shows the wrong-code dialog; any other body shows nothing.
                    if (result.equals("201")){
                        new AlertDialog.Builder(ResetPwdActivity.this).setTitle("提示").setMessage("密码修改成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Util.back();
                                finish();
                            }
                        }).setNegativeButton("取消",null).show();
                    }
                    if (result.equals("204")){
                        new AlertDialog.Builder(ResetPwdActivity.this).setTitle("提示").setMessage("验证码不正确").setPositiveButton("确定", null).setNegativeButton("取消",null).show();
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("password", editTexts[1].getText().toString());
                return params;
            }
        };
        stringRequest.setTag("resetPwdRequest");
        // Sets a 20-second timeout, zero retries and a backoff multiplier of 1, and the override
        // makes the policy report a retry count of 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });


        requstQueue.add(stringRequest);
    }

    private void serVerGetVerify() {
        // The single-URL StringRequest constructor sends a GET carrying only the encoded phone and
        // the fixed status=2.
        String url = URL_Addr.APP_URL + "app/user/getcodeByphone?phone=" + Uri.encode(editTexts[0].getText().toString())+"&status=2";
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String result = new String(s.getBytes("iso-8859-1"), "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

        });
        stringRequest.setTag("resetVerifyStringRequest");
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });


        requstQueue.add(stringRequest);
    }

}
