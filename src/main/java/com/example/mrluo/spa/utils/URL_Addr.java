package com.example.mrluo.spa.utils;

public class URL_Addr {
    /**
     * Both bases end in "/", so appended paths should not begin with one.
     */
    public static final String APP_URL = "https://www.app-server.example/";
    public static final String IMG_URL = "https://www.app-server.example/";
}
