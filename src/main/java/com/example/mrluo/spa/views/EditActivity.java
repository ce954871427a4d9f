/*
 * Edits a signed-in user's profile. The screen is pre-filled from the launching intent's extras:
 * birthday, name, sex, photo and upkeep years. Birth date entries are checked as they are typed.
 * Tapping the name, body or skin rows opens child screens whose results come back through
 * onActivityResult. A picked photo is saved to external storage and uploaded with OkHttp; the
 * returned url lands in imgUrl. Saving then sends everything in one Volley POST, mixing
 * query-string and form parameters.
 */
package com.example.mrluo.spa.views;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.view.RoundImageViewByXfermode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑个人资料页面
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {
    private VolleyEerroUtil volleyErrorUtil;
    private View layout = null;
    private PopupWindow window;
    private RelativeLayout rl_head_img, rl_change_pwd,rl_name;
    private static final int PHOTO_HEAD = 2;// 选择头像的请求码
    private RoundImageViewByXfermode touxiang;
    private RequestQueue requestQueue = null;
    private RadioButton man_radio, women_radio;
    /**
     * userId is copied from the extras once; birthday is first the incoming value and is rebuilt
     * as year-month-day from the three fields on save.
     */
    private String userId = "", birthday = "";
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private EditText edit_year, month_year, day_year, edit_text_spa_years;
    /**
     * Only year is read afterwards: it is the exclusive upper bound for the year field.
     * monthOfYear and dayOfMonth are filled but never compared against.
     */
    private int year, monthOfYear, dayOfMonth;
    private Calendar calendar;
    private String[] birthStr;
    private TextView text_body, text_skin,tv_name,title;
    private Bundle bundle;
    private String srcPath = "";//临时文件路径
    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * imgUrl is empty until an upload succeeds and takes priority on save. userphoto is the photo
     * path the screen was opened with and is the fallback.
     */
    private String imgUrl = "",userphoto="";
    private LinearLayout ll_special;
    private TextView text_saveInfo;
    private ImageView back;
    /**
     * conditions is always rebuilt as conditionsRadioButton + "," + conditionsCheckBox. The two
     * parts start from the opening conditions, so a result from one screen keeps the other's part.
     * Before any body or skin result it is empty and is sent empty, which changes nothing.
     */
    private String conditions ="",conditionsRadioButton ="",conditionsCheckBox ="";
    /**
     * Starts at 0 and only becomes 1 or 2 when a radio is checked at save time. It keeps its last
     * value across later saves.
     */
    private int sex = 0;
    /**
     * "1" and "2" are the only values acted on; anything else leaves both radios unchecked and the
     * special section at its layout default.
     */
    private String sexGet = "";
    private SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindLayout() {
        setContentView(R.layout.activity_edit_personal);
    }

    /**
     * Looks up every view used later. It must run before initDatas and initListener, which
     * dereference these fields without null checks.
     */
    @Override
    protected void initViews() {
        title = (TextView) findViewById(R.id.title_all);

        tv_name = (TextView) findViewById(R.id.tv_name);
        rl_name = (RelativeLayout) findViewById(R.id.rl_name);

        touxiang = (RoundImageViewByXfermode) findViewById(R.id.touxiang);
        back = (ImageView) findViewById(R.id.back);
        edit_year = (EditText) findViewById(R.id.edit_year);
        month_year = (EditText) findViewById(R.id.month_year);
        day_year = (EditText) findViewById(R.id.day_year);

        text_body = (TextView) findViewById(R.id.text_body);
        text_skin = (TextView) findViewById(R.id.text_skin);

        rl_head_img = (RelativeLayout) findViewById(R.id.rl_head_img);
        rl_change_pwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);

        text_saveInfo = (TextView) findViewById(R.id.text_saveInfo);

        ll_special = (LinearLayout) findViewById(R.id.ll_special);

        man_radio = (RadioButton) findViewById(R.id.man_radio);
        women_radio = (RadioButton) findViewById(R.id.woman_radio);
        edit_text_spa_years = (EditText) findViewById(R.id.edit_text_spa_years);
        // The queue is built on the application context rather than the activity.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    /**
     * Reads the extras and fills the views. A key that is missing or holds an empty string leaves
     * the view and its field at their defaults.
     */
    @Override
    protected void initDatas() {
        title.setText("编辑个人资料");
        bundle = getIntent().getExtras();
        if (bundle.getString("userId") != null && !bundle.getString("userId").toString().equals("")) {
            userId = bundle.getString("userId");
        }

        if (bundle.getString("birthday") != null && !bundle.getString("birthday").toString().equals("")) {
            birthday = bundle.getString("birthday");
            // The incoming birthday is expected in three dash-separated parts. For example
            // "1990-05-20" puts 1990, 05 and 20 into the year, month and day fields.
            birthStr = birthday.split("-");
            edit_year.setText(birthStr[0]);
            month_year.setText(birthStr[1]);
            day_year.setText(birthStr[2]);
        }

        if (bundle.getString("name") != null && !bundle.getString("name").toString().equals("")) {
            tv_name.setText(bundle.getString("name"));
        }

        if (bundle.getString("sexget") != null && !bundle.getString("sexget").toString().equals("")) {
            sexGet = bundle.getString("sexget");
        }

        // The sex extra decides both the checked radio and whether ll_special is shown: "1" hides
        // it, "2" shows it.
        if(sexGet.equals("1")){
            man_radio.setChecked(true);
            ll_special.setVisibility(View.GONE);
        }

        if(sexGet.equals("2")){
            women_radio.setChecked(true);
            ll_special.setVisibility(View.VISIBLE);
        }

        if (bundle.getString("userphoto") != null && !bundle.getString("userphoto").toString().equals("")) {
            userphoto = bundle.getString("userphoto");
            // The stored photo path is appended to the server base address. The placeholder shows
            // until Glide delivers the drawable, which the SimpleTarget then sets on the round
            // image view by hand.
            Glide.with(getBaseContext()).load(URL_Addr.IMG_URL+userphoto).placeholder(R.drawable.spa).into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    touxiang.setImageDrawable(resource);
                }
            });
        }
        // Body numbers (1 to 17) and skin numbers (18 to 37) are split into the two parts in the
        // form BodyActivity and SkinActivity give them, for example "2,5,18,21" into ",2,5" and "18,21".
        if (bundle.getString("conditions") != null && !bundle.getString("conditions").equals("")) {
            for (String number : bundle.getString("conditions").split(",")) {
                if (number.equals("")) {
                    continue;
                }
                if (Integer.parseInt(number) < 18) {
                    conditionsRadioButton = conditionsRadioButton + (number.equals("1") ? "" : ",") + number;
                } else {
                    conditionsCheckBox = conditionsCheckBox + (number.equals("18") ? "" : ",") + number;
                }
            }
        }
        if (bundle.getString("upkeepyear") != null && !bundle.getString("upkeepyear").toString().equals("")) {
            edit_text_spa_years.setText(bundle.getString("upkeepyear"));
        }

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // The three watchers check each field after every keystroke. An out-of-range value shows a
        // toast and clears the field.
        edit_year.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This empty check also stops the loop: clearing the field fires this watcher
                // again with "", which is then ignored.
                if (!s.toString().equals("")) {
                    // Any year equal to or above the current calendar year is rejected. The check
                    // runs per keystroke, so only the full typed number can trip it.
                    if (Integer.parseInt(s.toString()) >= year) {
                        ToastUtil.show(EditActivity.this, "请输入正确的年份");
                        edit_year.setText("");
                    }

                }
            }
        });

        month_year.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    // Because the check runs per keystroke, typing "1" then "3" yields "13" and
                    // clears the field. Values 0 to 12 pass.
                    if (Integer.parseInt(s.toString()) > 12) {
                        ToastUtil.show(EditActivity.this, "请输入正确的月份");
                        month_year.setText("");
                    }

                }
            }
        });

        day_year.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals("")) {
                    // Any value above 31 clears the day, for example "32". The day is not checked
                    // against the chosen month, so "31" always passes.
                    if (Integer.parseInt(s.toString()) > 31) {
                        ToastUtil.show(EditActivity.this, "请输入正确的日期");
                        day_year.setText("");
                    }

                }
            }
        });
    }

    /**
     * All clickable views route to onClick. The radios only toggle ll_special; sex itself is read
     * from the radios at save time.
     */
    @Override
    protected void initListener() {
        touxiang.setOnClickListener(this);
        tv_name.setOnClickListener(this);
        rl_name.setOnClickListener(this);
        back.setOnClickListener(this);
        text_saveInfo.setOnClickListener(this);
        rl_head_img.setOnClickListener(this);
        rl_change_pwd.setOnClickListener(this);
        text_body.setOnClickListener(this);
        text_skin.setOnClickListener(this);

        // Only the checked transition acts: choosing man hides ll_special and choosing woman shows
        // it. Unchecking events are ignored.
        man_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ll_special.setVisibility(View.GONE);
                }
            }
        });

        women_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ll_special.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Dispatches by view id. Head image and name each have two ids sharing one case through
     * fall-through.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_saveInfo: {
                // The three date fields are checked in order, and the first empty one gives the
                // only toast. The request is sent only when all three are filled.
                if (edit_year.getText().toString().equals("")) ToastUtil.show(EditActivity.this, "请输入年份");
                else if (month_year.getText().toString().equals("")) ToastUtil.show(EditActivity.this, "请输入月份");
                else if (day_year.getText().toString().equals("")) ToastUtil.show(EditActivity.this, "请输入日期");

                else {
                    // If neither radio is checked, sex keeps its previous value, which is 0 on the
                    // first save.
                    if (man_radio.isChecked()) {
                        sex = 1;
                    }
                    if (women_radio.isChecked()) {
                        sex = 2;
                    }
                    // The birthday is joined exactly as typed, so entering 5 in the month gives
                    // "1990-5-20" rather than a padded value.
                    birthday = edit_year.getText().toString() + "-" + month_year.getText().toString() + "-" + day_year.getText().toString();
                    serverPersonalInfo();
                }
            }
            break;

            case R.id.rl_head_img:
            // Opening the picker needs external storage write access, because the picked image is
            // later written there. Without it only the permission request, with code 4, is made
            // and the picker does not open on this tap.
            case R.id.touxiang: {
                if (ContextCompat.checkSelfPermission(EditActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(EditActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                } else {
                    Intent intent;
                    // Below API 19 a generic image chooser is used. From 19 on, the picker targets
                    // the external MediaStore images collection. Both reply under PHOTO_HEAD.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, PHOTO_HEAD);
                }
            }
            break;

            case R.id.rl_name:
            case R.id.tv_name:{
                // The whole incoming bundle is forwarded, so the child sees the same extras. Its
                // reply is handled under request code 1.
                Intent intnet = new Intent(EditActivity.this,ChangeNameActivity.class);
                intnet.putExtras(bundle);
                startActivityForResult(intnet,1);
            }
            break;

            case R.id.rl_change_pwd: {
                startActivity(new Intent(EditActivity.this, ResetPwdActivity.class));
            }
            break;

            // The body and skin screens return with result codes 3 and 4, and these must match
            // their request codes for onActivityResult to accept them.
            case R.id.text_body: {
                Intent intent = new Intent(EditActivity.this, BodyActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
            }
            break;

            case R.id.text_skin: {
                Intent intent = new Intent(EditActivity.this, SkinActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 4);
            }
            break;

            case R.id.back: {
                Util.back();
            }
            break;
        }
    }

    /**
     * Builds one of six URLs from sex and whether a new photo was uploaded. name and birthday are
     * not in the URL; they travel as form fields through getParams.
     */
    private void serverPersonalInfo() {
        String url = "";
        // Only sex 2 adds upkeepyear. Sex 1 sends the fields without it.
        if (sex == 2) {
            if (!imgUrl.equals("")) {
                url = URL_Addr.APP_URL + "app/user/updateuser?userId=" + Uri.encode(userId) + "&userphoto=" + Uri.encode(imgUrl) + "&sex=" + sex+ "&upkeepyear=" + Uri.encode(edit_text_spa_years.getText().toString())+ "&conditions=" +Uri.encode(conditions);
            } else if (imgUrl.equals("")) {
                url = URL_Addr.APP_URL + "app/user/updateuser?userId=" + Uri.encode(userId) + "&userphoto=" + Uri.encode(userphoto) + "&sex=" + sex+ "&upkeepyear=" + Uri.encode(edit_text_spa_years.getText().toString())+ "&conditions=" +Uri.encode(conditions);
            }
        } else if(sex == 1){
            if (!imgUrl.equals("")) {
                url = URL_Addr.APP_URL + "app/user/updateuser?userId=" + Uri.encode(userId) + "&userphoto=" + Uri.encode(imgUrl) + "&sex=" + sex + "&conditions=" +Uri.encode(conditions);
            } else if (imgUrl.equals("")) {
                url = URL_Addr.APP_URL + "app/user/updateuser?userId=" + Uri.encode(userId) + "&userphoto=" + Uri.encode(userphoto) + "&sex=" + sex + "&conditions=" +Uri.encode(conditions);
            }
        }else{
            // A freshly uploaded imgUrl wins; otherwise the original userphoto is resent so the
            // stored photo is kept.
            if (!imgUrl.equals("")) {
                url = URL_Addr.APP_URL + "app/user/updateuser?userId=" + Uri.encode(userId) + "&userphoto=" + Uri.encode(imgUrl) + "&sex=1" + "&conditions=" +Uri.encode(conditions);
            } else if (imgUrl.equals("")) {
                url = URL_Addr.APP_URL + "app/user/updateuser?userId=" + Uri.encode(userId) + "&userphoto=" + Uri.encode(userphoto) + "&sex=1" + "&conditions=" +Uri.encode(conditions);
            }
        }

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a body of exactly "201" shows the success dialog, and its positive button
                // closes the screen. Any other body gets no feedback.
                if (response.equals("201")) {
                    new AlertDialog.Builder(EditActivity.this)
                            .setTitle("提示")
                            .setMessage("资料保存成功")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setNegativeButton("取消", null).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are handed to VolleyEerroUtil along with this activity
                // as context.
                volleyErrorUtil = new VolleyEerroUtil();
                volleyErrorUtil.getVolley(EditActivity.this, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as the POST body for this request, alongside the query-string
                // values already in the URL.
                Map<String, String> map = new HashMap<>();
                map.put("name", tv_name.getText().toString());
                map.put("birthday", birthday);
                return map;
            }
        };
        stringRequest.setTag("stringRequestEdit");
        // The constructor sets a 20 000 ms timeout, zero retries and a backoff multiplier of 1.
        // The override reports the current retry count as a fixed 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f) {
            @Override
            public int getCurrentRetryCount() {
                return 1;
            }
        });
        // The request carries its tag, so the queue can cancel it by that tag.
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the full-screen pop_choose_pic layout below the title. It dims the activity by
     * lowering the window alpha to 0.8 while the popup is open.
     */
    private void setPop() {
        layout = View.inflate(getBaseContext(), R.layout.pop_choose_pic, null);
        window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(layout);
        window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        window.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(1);
        window.setBackgroundDrawable(dw);
        window.setTouchable(true);
        window.setOutsideTouchable(false);
        window.showAsDropDown(title);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(lp);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the alpha goes back to 1. The window attributes must be reapplied
                // with setAttributes for the change to take effect.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Each case checks requestCode again together with its own expected resultCode. Results that
     * do not match are dropped silently.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: {
                // ChangeNameActivity answers with result code 1 and a "name" extra. An empty name
                // restores the name the screen was opened with.
                if (requestCode == 1 && resultCode == 1) {
                   if(data.getStringExtra("name").equals("")) tv_name.setText(bundle.getString("name"));
                   else tv_name.setText(data.getStringExtra("name"));
                }
            }
            break;

            case PHOTO_HEAD: {
                // The picked Uri is read through the ContentResolver. A missing file ends in the
                // FileNotFoundException catch, so nothing is saved or uploaded.
                if (requestCode == PHOTO_HEAD && resultCode == RESULT_OK && data != null) {
                    Uri selectedImage = data.getData();
                    ContentResolver contentResolver = getContentResolver();
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(contentResolver.openInputStream(selectedImage));
                        touxiang.setImageBitmap(bitmap);
                        String SDCARD = Environment.getExternalStorageDirectory().getPath();
                        // System.nanoTime gives each pick its own file name, for example
                        // /spa_123456789.jpg. srcPath records the full path for upload to read.
                        String fileName = "/spa_" + System.nanoTime() + ".jpg";
                        srcPath = SDCARD + fileName;
                        // The save must finish before upload, because upload builds its request
                        // body from the file at srcPath.
                        savePicToSdcard(bitmap, SDCARD, fileName);
                        upload();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;

            case 3: {
                if (requestCode == 3 && resultCode ==3){
                    conditionsRadioButton = data.getStringExtra("sureCheck");
                    // The body result replaces only the radio-button part. For example ",2,5,7" with
                    // the skin part "18,21" gives ",2,5,7,18,21".
                    conditions = conditionsRadioButton +","+conditionsCheckBox;
                }
            }
            break;

            case 4: {
                if (requestCode == 4 && resultCode ==4){
                    conditionsCheckBox = data.getStringExtra("sureCheckBox");
                    conditions = conditionsRadioButton +","+conditionsCheckBox;
                }
            }
            break;
        }
    }
//照片保存到SDcard
    private String savePicToSdcard(Bitmap bitmap, String sdcard, String fileName) {
        // Writes the bitmap as JPEG at quality 100 to sdcard + fileName. A null bitmap writes
        // nothing and returns "". An IOException also returns "", while FileNotFoundException is
        // only logged and still returns the path.
        String filePath = "";
        if (bitmap != null) {
            filePath = sdcard + fileName;
            File destFile = new File(filePath);
            OutputStream os;
            try {
                os = new FileOutputStream(destFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.flush();
                os.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                filePath = "";
            }
        }
        return filePath;
    }

    /**
     * Sends the saved file as multipart form data while a spinner is shown. The spinner is
     * dismissed in both the success and the failure callback.
     */
    private void upload() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        File file = new File(srcPath);
        // The MIME type is guessed from the file name's extension. The fallback string is used
        // when no type is known.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String type = fileNameMap.getContentTypeFor(file.getAbsolutePath());
        if (type == null) {
            type = "application/octect-stream";
        }
        Log.e("WJ", "文件类型=" + type);

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The server reads the file from the "uploadFile" form field; file.getName() supplies the
        // file name.
        builder.addFormDataPart("uploadFile", file.getName(), RequestBody.create(MediaType.parse(type), file));

        Request request = new Request.Builder()
                .url(URL_Addr.APP_URL + "app/pic/upload")
                .post(builder.build())
                .build();
        Log.e("WJ", "请求信息=" + request.toString());
        // enqueue runs the call off the main thread. Every dialog and toast change in the
        // callbacks is therefore posted back with runOnUiThread.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            //异步请求
            @Override
            public void onFailure(Call call, final IOException e) {
                EditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("WJ", "错误=" + e.getMessage());
                        progressDialog.dismiss();
                        ToastUtil.show(EditActivity.this, "上传失败，请稍后重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read once as text. A non-JSON body, or one without a "url" key, ends
                // in the JSONException catch, which takes the failure path.
                final String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // imgUrl is written on the OkHttp thread. If parsing fails it keeps its
                    // previous value, so the next save sends the earlier upload or falls back to
                    // userphoto.
                    imgUrl = jsonObject.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(result));
                    return;
                }
                EditActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ToastUtil.show(EditActivity.this, "上传成功");
                    }
                });
            }
        });
    }
}
