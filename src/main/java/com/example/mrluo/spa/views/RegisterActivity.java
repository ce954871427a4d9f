/*
 * Runs the sign-up screen: it checks a phone number, password, verification code, nickname and
 * birth date typed by the user, then sends them to the app server with Volley. Tapping the
 * get-code button checks the nickname and phone, then requests a code by phone; unless the server
 * says the account exists, a Handler starts a countdown on that button. Tapping register checks
 * every field in a fixed order, builds the birthday string into the shared field edate, and calls
 * sendServer. After a successful reply, signUp creates an account with the Hyphenate SDK on a
 * background thread, then the screen finishes.
 */
package com.example.mrluo.spa.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.EditlimitUtil;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.view.RegularUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView text_register, text_getVerify, text_birthday;
    /**
     * Filled in initViews from editTextIds at the same index, so the slots are 0 account/phone, 1
     * password, 2 code, 3 year, 4 month, 5 day and 6 nickname; the listeners and onClick reach
     * fields only by these indexes.
     */
    private EditText[] editTexts = new EditText[7];
    private int[] editTextIds = new int[]{R.id.edit_account, R.id.edit_pwd, R.id.edit_verify_code, R.id.edit_year,
            R.id.month_year, R.id.day_year, R.id.edit_register_name};
    private RelativeLayout rl_back_to_login;
    private RequestQueue requestQueue;
    /**
     * Returned as the parameter map of the code request in getVerify; nothing in this class puts
     * entries into it.
     */
    private Map<String, String> codeMap = new HashMap<String, String>();
    private Calendar calendar;
    /**
     * year, monthOfYear and dayOfMonth hold today's date, read once in initViews; monthOfYear is
     * zero-based as Calendar.MONTH returns it.
     */
    private int year, monthOfYear, dayOfMonth, chooseYear, chooseMonth, chooseDay;
    /**
     * Used to parse both today's date and the entered birthday in onClick; a one-digit month or
     * day such as 1990-3-7 still parses with this pattern.
     */
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
    private String outPut = "";
    /**
     * Seconds left on the get-code button; the handler counts it down and puts it back to 60 when
     * it reaches zero.
     */
    private int countDown = 60;
    /**
     * bdate is today as year-month-day and edate is the entered birthday in the same form; onClick
     * sets both just before sendServer, which reads edate into the URL.
     */
    private String bdate = "", edate = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, so the queue is not tied to this Activity; both requests
        // in this class are added to it with the same tag.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initViews() {
        text_register = (TextView) findViewById(R.id.text_register);
        text_getVerify = (TextView) findViewById(R.id.text_getVerify);
        text_birthday = (TextView) findViewById(R.id.text_birthday);
        rl_back_to_login = (RelativeLayout) findViewById(R.id.rl_back_to_login);

        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i] = (EditText) findViewById(editTextIds[i]);
        }

        // Today's date is taken once here, so the year check and the age sent in sendServer use
        // the date on which the screen was built.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void initDatas() {

    }

    @Override
    protected void initListener() {
        text_register.setOnClickListener(this);
        text_getVerify.setOnClickListener(this);
        rl_back_to_login.setOnClickListener(this);
        // Password watcher: when the filter changes the text, the field is reset to the filtered
        // text with the cursor at the end; setText fires this watcher again, but then the text
        // equals the filter result, so it stops after one extra pass.
        editTexts[1].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String temp = charSequence.toString();
                String str = EditlimitUtil.fhanziFilter(temp);
                if (!temp.equals(str)) {
                    editTexts[1].setText(str);
                    editTexts[1].setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Year watcher: a year equal to or later than the current year is cleared with a toast;
        // for example, typing the current year itself is rejected, while earlier years stay.
        editTexts[3].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs after each keystroke, so a partly typed year is checked as it stands; the empty
            // check avoids parsing the blank text that setText("") produces.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals("")) {
                    if (Integer.parseInt(editable.toString()) >= year) {
                        ToastUtil.show(RegisterActivity.this, "请输入正确的年份");
                        editTexts[3].setText("");
                    }
                }
            }
        });
        editTexts[4].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Clears the month once it goes above 12; values from 1 to 12 stay.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals("")) {
                    if (Integer.parseInt(editable.toString()) > 12) {
                        ToastUtil.show(RegisterActivity.this, "请输入正确的月份");
                        editTexts[4].setText("");
                    }
                }
            }
        });
        editTexts[5].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Clears the day once it goes above 31; the day is not checked against the chosen
            // month here.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!editable.toString().equals("")) {
                    if (Integer.parseInt(editable.toString()) > 31) {
                        ToastUtil.show(RegisterActivity.this, "请输入正确的日期");
                        editTexts[5].setText("");
                    }
                }
            }
        });
        // Nickname watcher, the same filter-and-reset pattern as the password field but using
        // stringFilter.
        editTexts[6].addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String temp = charSequence.toString();
                String str = EditlimitUtil.stringFilter(temp);
                if (!temp.equals(str)) {
                    editTexts[6].setText(str);
                    editTexts[6].setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_getVerify:
                // Get-code checks run in order nickname, phone present, phone format; only the
                // first failing one shows a toast, and the request is sent only when all pass.
                if (editTexts[6].getText().toString().equals("")) {
                    ToastUtil.show(this, "昵称不能为空");
                } else {
                    if (editTexts[0].getText().toString().equals("")) {
                        ToastUtil.show(this, "手机号码不能为空");
                    } else {
                        if (!RegularUtil.isMobile(editTexts[0].getText().toString())) {
                            ToastUtil.show(this, "手机号码格式不正确");
                        } else {
                            //获取验证码
                            getVerify();
                        }
                    }
                }
                break;
            case R.id.text_register:
                // Register checks run in order phone, phone format, password, code, year, month,
                // day; the nickname is checked only on the get-code path.
                if (editTexts[0].getText().toString().equals("")) {
                    ToastUtil.show(this, "手机号码不能为空");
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
                                if (editTexts[3].getText().toString().equals("")) {
                                    ToastUtil.show(this, "年份不能为空");
                                } else {
                                    if (editTexts[4].getText().toString().equals("")) {
                                        ToastUtil.show(this, "月不能为空");
                                    } else {
                                        if (editTexts[5].getText().toString().equals("")) {
                                            ToastUtil.show(this, "日不能为空");
                                        } else {
                                            // Adds 1 to monthOfYear because Calendar months start
                                            // at 0, so today's month reads as it does on a
                                            // calendar.
                                            bdate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                            edate = editTexts[3].getText().toString() + "-" + editTexts[4].getText().toString()
                                                    + "-" + editTexts[5].getText().toString();
                                            try {
                                                Date bdate1 = simpleDateFormat2.parse(bdate);
                                                Date edate1 = simpleDateFormat2.parse(edate);
                                                // A birthday on or after today gives a difference of
                                                // zero or more and shows this toast; sendServer is
                                                // called after this try block whether or not the
                                                // toast was shown.
                                                if (edate1.getTime() - bdate1.getTime() >= 0) {
                                                    ToastUtil.show(this, "时间不能大于或等于当前时间");
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            //注册
                                            sendServer();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.rl_back_to_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 调用接口获取验证码
     */
    private void getVerify() {
        // The phone is appended as typed with status fixed at 1; StringRequest with no method
        // argument sends a GET, so the parameters travel only in the query string.
        String url = URL_Addr.APP_URL + "app/user/getcodeByphone?phone="
                + editTexts[0].getText().toString() + "&status=" + 1;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Volley decodes a body with no charset header as ISO-8859-1, so the
                            // text is turned back into those bytes and read as UTF-8 before it is
                            // compared with the Chinese message.
                            if (new String(response.getBytes("iso-8859-1"), "UTF-8").equals("账户已存在,请直接登录!")) {
                                ToastUtil.show(RegisterActivity.this, "账户已存在,请直接登录!");
                            } else {
                                // Any reply other than the account-exists text starts the
                                // countdown; message 1 is the only one the handler acts on.
                                handler.sendEmptyMessage(1);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed code request is only logged; the countdown does not start, so the
                // button stays enabled.
                Log.d("code===", error.toString() + "");
            }
        }
        ) {
            protected Map<String, String> getParams() throws AuthFailureError {
                return codeMap;
            }
        };
        stringRequest.setTag("registerTag");
        // 20-second timeout, zero retries and backoff 1.0, with the current retry count reported
        // as 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * 提交注册信息到服务器
     */
    private void sendServer() {
        // Starts empty and gets a value only when the year field has text; onClick reaches this
        // method only after that field passed its empty check.
        String url = "";
        //年份为空时不拼接请求地址
        if (!editTexts[3].getText().toString().equals("")) {
            // Phone and code go through Uri.encode, edate is added as built in onClick, and years
            // is the current year minus the entered year, so entering a year 30 before the current
            // one sends years=30.
            url = URL_Addr.APP_URL + "app/user/postuser?phone="
                    + Uri.encode(editTexts[0].getText().toString())
                    + "&code=" + Uri.encode(editTexts[2].getText().toString()) + "&birthday=" + edate + "&years="
                    + (year - Integer.parseInt(editTexts[3].getText().toString()));
        }
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // The status codes are checked one after another with separate ifs;
                            // any status other than 201, 202 or 204 shows nothing.
                            if (jsonResponse.getString("status").equals("201")) {
                                // money is read as a string and parsed; the dialog shows it
                                // divided by 100 with integer division, so 550 shows 5.
                                if (Integer.parseInt(jsonResponse.getString("money")) > 0) {
                                    new AlertDialog.Builder(RegisterActivity.this).setTitle("提示")
                                            .setMessage("注册成功，赠送"
                                                    + Integer.parseInt(jsonResponse.getString("money"))
                                                    / 100 + "元消费金")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    //注册环信
                                                    signUp();
                                                    // signUp runs first and only starts a thread, so
                                                    // finish does not wait for the SDK account to be
                                                    // created.
                                                    finish();
                                                }
                                            }).setNegativeButton("取消", null).show();
                                } else {
                                    // With zero or negative money there is no dialog; a toast is
                                    // shown and the same signUp and finish steps run at once.
                                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                                    signUp();
                                    finish();
                                }
                            }
                            if (jsonResponse.getString("status").equals("202")) {
                                new AlertDialog.Builder(RegisterActivity.this).setTitle("提示")
                                        .setMessage("账户已存在")
                                        .setPositiveButton("确定", null)
                                        .setNegativeButton("取消", null).show();
                            }
                            if (jsonResponse.getString("status").equals("204")) {
                                new AlertDialog.Builder(RegisterActivity.this).setTitle("提示")
                                        .setMessage("验证码输入错误")
                                        .setPositiveButton("确定", null)
                                        .setNegativeButton("取消", null).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //错误处理
                if (error.getClass() == AuthFailureError.class) {
                    Log.d("------", "AuthFailureError");
                    Toast.makeText(RegisterActivity.this, "未授权，请重新登录", Toast.LENGTH_LONG).show();
                } else if (error.getClass() == NetworkError.class) {
                    Log.d("------", "NetworkError");
                    Toast.makeText(RegisterActivity.this, "网络连接错误，请重新登录", Toast.LENGTH_LONG).show();
                } else if (error.getClass() == NoConnectionError.class) {
                    Log.d("------", "NoConnectionError");
                } else if (error.getClass() == ServerError.class) {
                    Log.d("------", "ServerError");
                    Toast.makeText(RegisterActivity.this, "服务器未知错误，请重新登录", Toast.LENGTH_LONG).show();
                } else if (error.getClass() == TimeoutError.class) {
                    Log.d("------", "TimeoutError");
                    Toast.makeText(RegisterActivity.this, "连接超时，请重新登录", Toast.LENGTH_LONG).show();
                } else if (error.getClass() == ParseError.class) {
                    Log.d("------", "ParseError");
                } else if (error.getClass() == VolleyError.class) {
                    Log.d("------", "General error");
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The nickname and password are sent as POST form parameters built fresh from the
                // fields, while phone, code and birthday ride in the URL.
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", editTexts[6].getText().toString());
                params.put("password", editTexts[1].getText().toString());
                return params;
            }
        };
        stringRequest.setTag("registerTag");
        // Same retry policy as the code request: 20-second timeout, no retries, retry count
        // reported as 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20 * 1000, 0, 1.0f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Drives the get-code countdown: each message 1 lowers countDown, shows it as seconds,
     * disables the button and posts another message 1 a second later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Starting from 60, the first tick shows 59s and the tick that sets 0 shows
                    // 0s; the next tick lands here, restores the label, resets to 60 and enables
                    // the button, about 61 seconds after the start.
                    if (countDown == 0) {
                        // Drops any pending message 1 so only one countdown loop runs on the
                        // handler.
                        handler.removeMessages(1);
                        text_getVerify.setText("重新获取");
                        countDown = 60;
                        text_getVerify.setEnabled(true);
                    } else {
                        countDown--;
                        text_getVerify.setText(countDown + "s");
                        handler.sendEmptyMessageDelayed(1, 1000);
                        text_getVerify.setEnabled(false);
                    }
                    break;
            }
        }
    };

    /**
     * 注册环信
     */
    private void signUp() {
        // createAccount waits on the network and reports failure by throwing, so it runs on a new
        // thread and not on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 调用sdk注册方法
                    EMClient.getInstance().createAccount(editTexts[0].getText().toString(), "1");
                    Log.d("register=", "注册成功");
                } catch (HyphenateException e) {
                    //注册失败
                    Log.d("register==", e.toString());
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
