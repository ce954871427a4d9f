/*
 * Lets a user rate an order and post a review with four star bars, a two-way status choice, a text
 * message and up to four photos. Each photo is picked from the gallery, decoded, saved as a JPEG
 * on external storage and uploaded right away by upload(), whose response URL is merged into
 * imgPath. Pressing commit averages the four star values into stars and posts everything,
 * including imgPath, as one form to the review endpoint. The star values, status, srcPath, imgnum
 * and imgPath are fields shared across these steps. A photo's URL is included in the review only
 * if its upload has finished before commit.
 */
package com.example.mrluo.spa.views;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.mrluo.spa.R;
import com.example.mrluo.spa.base.BaseActivity;
import com.example.mrluo.spa.utils.ToastUtil;
import com.example.mrluo.spa.utils.URL_Addr;
import com.example.mrluo.spa.utils.Util;
import com.example.mrluo.spa.utils.VolleyEerroUtil;
import com.example.mrluo.spa.view.StarBar;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for back, commit and the four photo slots, and onClick
 * tells them apart by view id.
 */
public class CommentRightNowActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView title;
    private TextView commit_comment;
    private EditText comment_message;
    private RadioButton status1_comment,status2_comment;
    private StarBar environment_star,major_star,attitude_star,tact_star;
    /**
     * These are written only by the callbacks set in starListener. They are read both to compute
     * stars and as the stats1 to stats4 form fields.
     */
    private int environmentStar_num,major_star_num,attitude_star_num,tact_star_num;

    /**
     * Photo slots, filled in initViews by index from imageViewIds, so slot i is always the view
     * whose id is imageViewIds[i]. After slot i gets a photo, onActivityResult makes slot i+1
     * visible.
     */
    private ImageView[] imageViews = new ImageView[4];
    private int[] imageViewIds = {R.id.upload_img_1, R.id.upload_img_2, R.id.upload_img_3, R.id.upload_img_4};

    private int result;
    /**
     * Rounded average of the four star values, set in onClick just before serverCommitComment
     * reads it.
     */
    private int stars;

    //01评论状态
    private int status = 0;

    //请求队列
    private RequestQueue requestQueue = null;

    private VolleyEerroUtil volleyErrorUtils = new VolleyEerroUtil();

    //声明SharedPreferences
    private SharedPreferences sharedPreferences = null;

    //声明okhttp
    private OkHttpClient okHttpClient = new OkHttpClient();


    /**
     * Path of the most recently saved photo. onActivityResult sets it just before upload() reads
     * it, so the assignment must come first.
     */
    private String srcPath = "";

    @Override
    protected void bindLayout() {
        // The findViewById calls in initViews depend on this layout already being set.
        setContentView(R.layout.activity_comment_rightnow);
        requestQueue = Volley.newRequestQueue(getApplicationContext());

    }

    @Override
    protected void initViews() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title_all);
        commit_comment = (TextView) findViewById(R.id.commit_comment);
        comment_message = (EditText) findViewById(R.id.comment_message);
        status1_comment = (RadioButton) findViewById(R.id.status1_comment);
        status2_comment = (RadioButton) findViewById(R.id.status2_comment);
        environment_star = (StarBar) findViewById(R.id.environment_star);
        major_star = (StarBar) findViewById(R.id.major_star);
        attitude_star = (StarBar) findViewById(R.id.attitude_star);
        tact_star = (StarBar) findViewById(R.id.tact_star);



        // Each slot gets this activity as its click listener, so tapping any photo view is handled
        // by the matching case in onClick.
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i] = (ImageView) findViewById(imageViewIds[i]);
            imageViews[i].setOnClickListener(this);
        }

    }

    @Override
    protected void initDatas() {
        //设置标题
        title.setText("发表评论");


        // The radio listeners map the checked button to status: the first gives 0 and the second
        // gives 1. Unchecking is ignored, so status keeps the last checked choice.
        status1_comment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true){
                    status = 0;
                }
            }
        });

        status2_comment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b == true){
                    status = 1;
                }
            }
        });
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        commit_comment.setOnClickListener(this);
        starListener();
    }

    /**
     * Photo slots open an image picker, commit computes stars and posts, and back delegates to
     * Util.back.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.upload_img_1:
                // Without storage permission, only the permission request is made and no picker
                // opens, so the user must tap the slot again after granting. Before KitKat an
                // image-only GET_CONTENT picker is used; from KitKat on, the picker targets the
                // external media store. The four slot cases differ only in the request code.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                } else {
                    Intent intent = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, PHOTO_RESULT1);
                }
                break;
            case R.id.upload_img_2:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                } else {
                    Intent intent = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, PHOTO_RESULT2);
                }
                break;
            case R.id.upload_img_3:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                } else {
                    Intent intent = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, PHOTO_RESULT3);
                }
                break;
            case R.id.upload_img_4:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                } else {
                    Intent intent = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, PHOTO_RESULT4);
                }
                break;
            case R.id.commit_comment:
                // A bar never clicked stays 0 and pulls the average down.
                float result = (environmentStar_num + major_star_num + attitude_star_num + tact_star_num) / 4f;
                // Math.round rounds halves up, so 5,5,4,4 averages 4.5 and gives stars 5, while
                // 5,4,3,4 averages 4.0 and gives stars 4.
                stars = Math.round(result);
                serverCommitComment();
                break;
            case R.id.back:
                Util.back();
                break;
        }
    }
    /**
     * PHOTO_RESULTn is the request code started by slot n's click, and onActivityResult uses it to
     * route the picked image back to slot n.
     */
    private static final int PHOTO_RESULT1 = 1;
    private static final int PHOTO_RESULT2 = 2;
    private static final int PHOTO_RESULT3 = 3;
    private static final int PHOTO_RESULT4 = 4;

    //调取okhttp
    private void serverCommitComment() {
        String url = URL_Addr.APP_URL + "app/user/postEvaluate";
        // Replaces the shared client with one that has a 5-second read timeout, and later upload()
        // calls reuse this replacement.
        okHttpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.SECONDS)
                .build();

        // Intent extras are concatenated with an empty string, so a missing extra is sent as the
        // text null rather than left out. photolists carries imgPath: the comma-separated upload
        // URLs, or an empty string if no upload has completed.
        RequestBody requestBody = new FormBody.Builder()
                .add("shopid", getIntent().getStringExtra("shopId") + "")
                .add("productid", getIntent().getStringExtra("productId") + "")
                .add("orderno", getIntent().getStringExtra("orderNo") + "")
                .add("stars", stars + "")
                .add("message", comment_message.getText().toString())
                .add("status", status + "")
                .add("stats1", environmentStar_num + "")
                .add("stats2", major_star_num + "")
                .add("stats3", attitude_star_num + "")
                .add("stats4", tact_star_num + "")
                .add("token", getToken())
                .add("photolists", imgPath)
                .build();

        final Request request =new Request.Builder().url(url).post(requestBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtil.show(getBaseContext(), "提交失败，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread, and the dialog work is then posted
                // to the main thread.
                final String result = response.body().string();
                CommentRightNowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a body exactly equal to 201 counts as success; any other body shows
                        // nothing and leaves the form open. Confirming the dialog returns result
                        // code 5 to the caller and finishes, while cancelling only closes the
                        // dialog.
                        if (result.equals("201")){
                            new AlertDialog.Builder(CommentRightNowActivity.this).setTitle("提示").setMessage("评价成功")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            setResult(5, intent);
                                            finish();
                                        }
                                    }).setNegativeButton("取消", null).show();
                        }
                    }
                });
            }
        });
    }

    //评分方法
    private void starListener() {
        // Each bar reports its chosen count through OnClick. The value is only stored here and is
        // combined later, on commit.
        environment_star.setOnClick(new StarBar.OnClick() {
            @Override
            public void onClick(int num) {
                environmentStar_num = num;
            }
        });

        major_star.setOnClick(new StarBar.OnClick() {
            @Override
            public void onClick(int num) {
                major_star_num = num;
            }
        });

        attitude_star.setOnClick(new StarBar.OnClick() {
            @Override
            public void onClick(int num) {
                attitude_star_num = num;
            }
        });

        tact_star.setOnClick(new StarBar.OnClick() {
            @Override
            public void onClick(int num) {
                tact_star_num = num;
            }
        });

    }

    //获取token方法
    public String getToken() {
        // Returns the stored userToken, or an empty string when it is absent or empty. The
        // preference is reread on every call, so a token saved after this activity started is
        // still picked up.
        String token = "";
        sharedPreferences = getSharedPreferences("userInfoSp", MODE_PRIVATE);
        if (sharedPreferences.getString("userToken", "") != null && !sharedPreferences.getString("userToken", "").equals("")) {
            token = sharedPreferences.getString("userToken", "");
        }
        return token;
    }




    private String imgUrl = "";
    /**
     * Slot number, as text, of the photo being uploaded. upload()'s callback reads it when the
     * response arrives, not when the request was sent.
     */
    private String imgnum = "";
    /**
     * Comma-separated URLs returned by the upload endpoint. Slot 1 resets it and slots 2 to 4
     * append, so responses a then b give a,b.
     */
    private String imgPath = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case acts only on RESULT_OK with non-null data, so cancelling the picker changes
        // nothing. A successful pick decodes the image, shows it in its slot, saves a JPEG copy
        // under a nanoTime-based name in the external storage root, uploads that copy and reveals
        // the next slot.
        switch (requestCode) {
            case PHOTO_RESULT1:
                if (requestCode == PHOTO_RESULT1 && resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        ContentResolver resolver = getContentResolver();
                        // imgnum is set before upload() so the response callback knows whether to
                        // reset or append imgPath.
                        imgnum = "1";
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(selectedImage));
                            imageViews[0].setImageBitmap(bitmap);
                            //获得SD卡路径
                            String SDCARD = Environment.getExternalStorageDirectory().getPath();
                            String fileName = "/photo_" + System.nanoTime() + ".jpg";
                            //新建文件
                            srcPath = SDCARD + fileName;
                            //保存到SDCARD
                            savePicToSdcard(bitmap, SDCARD, fileName);
                            //调用数据上传接口
                            upload();
                            imageViews[1].setVisibility(View.VISIBLE);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;


            case PHOTO_RESULT2:
                if (requestCode == PHOTO_RESULT2 && resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        ContentResolver resolver = getContentResolver();
                        imgnum = "2";
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(selectedImage));
                            imageViews[1].setImageBitmap(bitmap);
                            //获得SD卡路径
                            String SDCARD = Environment.getExternalStorageDirectory().getPath();
                            String fileName = "/photo_" + System.nanoTime() + ".jpg";
                            //新建文件
                            srcPath = SDCARD + fileName;
                            //保存到SDCARD
                            savePicToSdcard(bitmap, SDCARD, fileName);
                            //调用数据上传接口
                            upload();
                            imageViews[2].setVisibility(View.VISIBLE);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case PHOTO_RESULT3:
                if (requestCode == PHOTO_RESULT3 && resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        ContentResolver resolver = getContentResolver();
                        imgnum = "3";
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(selectedImage));
                            imageViews[2].setImageBitmap(bitmap);
                            //获得SD卡路径
                            String SDCARD = Environment.getExternalStorageDirectory().getPath();
                            String fileName = "/photo_" + System.nanoTime() + ".jpg";
                            //新建文件
                            srcPath = SDCARD + fileName;
                            //保存到SDCARD
                            savePicToSdcard(bitmap, SDCARD, fileName);
                            //调用数据上传接口
                            upload();
                            imageViews[3].setVisibility(View.VISIBLE);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

            case PHOTO_RESULT4:
                if (requestCode == PHOTO_RESULT4 && resultCode == RESULT_OK) {
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        ContentResolver resolver = getContentResolver();
                        imgnum = "4";
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(selectedImage));
                            // Slot 4 is the last, so unlike the other cases nothing is revealed
                            // after it.
                            imageViews[3].setImageBitmap(bitmap);
                            //获得SD卡路径
                            String SDCARD = Environment.getExternalStorageDirectory().getPath();
                            String fileName = "/photo_" + System.nanoTime() + ".jpg";
                            //新建文件
                            srcPath = SDCARD + fileName;
                            //保存到SDCARD
                            savePicToSdcard(bitmap, SDCARD, fileName);
                            //调用数据上传接口
                            upload();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Writes bitmap as a JPEG at quality 100 to sdcard + fileName and returns that path. Returns
     * an empty string for a null bitmap or an IOException while writing. On FileNotFoundException
     * the path is still returned even though nothing was written.
     */
    private String savePicToSdcard(Bitmap bitmap, String sdcard, String fileName) {
        String filePath = "";
        if (bitmap != null) {
            filePath = sdcard + fileName;
            File destFile = new File(filePath);
            try {
                OutputStream os = new FileOutputStream(destFile);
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

    private void upload() {
        // The spinner is shown before the request and dismissed on the UI thread in both
        // callbacks.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        File file = new File(srcPath);
        // The content type is guessed from the file name's extension. When no mapping exists, the
        // fixed fallback string is sent instead.
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(file.getAbsolutePath());
        if (contentTypeFor == null) {
            contentTypeFor = "application/octect-stream";
        }
        Log.e("WJ", "文件类型=" + contentTypeFor);

        // The file is sent as a single multipart part named uploadFile, using its own file name.
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("uploadFile", file.getName(), RequestBody.create(MediaType.parse(contentTypeFor), file)).build();

        final Request request = new Request.Builder().url(URL_Addr.APP_URL + "app/pic/upload").post(requestBody).build();
        Log.e("WJ", "请求信息=" + request.toString());
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // Failure handling is posted to the main thread because OkHttp calls back on its
                // own thread.
                CommentRightNowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("WJ", "错误=" + e.getMessage());
                        progressDialog.dismiss();
                        ToastUtil.show(CommentRightNowActivity.this, "上传失败，请稍后重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                try {
                    // The body is parsed as JSON and its url field is merged into imgPath: imgnum
                    // 1 replaces it, and 2 to 4 append it after a comma. A missing url or a
                    // non-JSON body throws JSONException and leaves imgPath unchanged, yet the
                    // success toast below is still shown.
                    JSONObject jsonObject = new JSONObject(result);
                    if (imgnum.equals("1") && !request.equals("")) {
                        imgPath = jsonObject.getString("url");
                    }

                    if (imgnum.equals("2") && !request.equals("")) {
                        imgPath = imgPath + "," + jsonObject.getString("url");
                    }

                    if (imgnum.equals("3") && !request.equals("")) {
                        imgPath = imgPath + "," + jsonObject.getString("url");
                    }

                    if (imgnum.equals("4") && !request.equals("")) {
                        imgPath = imgPath + "," + jsonObject.getString("url");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommentRightNowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        ToastUtil.show(CommentRightNowActivity.this, "上传成功");
                    }
                });
            }
        });
    }


    /**
     * Compresses bm as PNG into a buffered stream opened on path and returns a File for that path.
     * Android ignores the quality argument for PNG.
     */
    public static File saveFile(Bitmap bm, String path) throws IOException {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        File myCaptureFile = new File(path);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.PNG, 80, bos);
        bos.flush();
        bos.close();
        return myCaptureFile;
    }
}
