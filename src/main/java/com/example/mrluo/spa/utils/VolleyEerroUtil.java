/*
 * Maps a Volley error to a log line and, for four error kinds, a long Toast. The class is compared
 * with ==, so only exact types match. NoConnectionError therefore stops at its own log-only branch
 * even though it extends NetworkError, and an unlisted subclass produces nothing.
 */
package com.example.mrluo.spa.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class VolleyEerroUtil {


    public void getVolley(Context context, VolleyError error) {
        Class cls = error.getClass();
        if (cls == AuthFailureError.class) {
            Log.d("------", "AuthFailureError");
            Toast.makeText(context, "未授权，请重新登录", Toast.LENGTH_LONG).show();
        } else if (cls == NetworkError.class) {
            Log.d("------", "NetworkError");
            Toast.makeText(context, "网络连接错误，请刷新", Toast.LENGTH_LONG).show();
        } else if (cls == NoConnectionError.class) {
            Log.d("------", "NoConnectionError");
        } else if (cls == ServerError.class) {
            Log.d("------", "ServerError");
            Toast.makeText(context, "服务器未知错误，请稍后重试", Toast.LENGTH_LONG).show();
        } else if (cls == TimeoutError.class) {
            Log.d("------", "TimeoutError");
            Toast.makeText(context, "连接超时，请稍后刷新重试", Toast.LENGTH_LONG).show();
        } else if (cls == ParseError.class) {
            Log.d("------", "ParseError");
        } else if (cls == VolleyError.class) {
            Log.d("------", "General error");
        }
    }
}
