/*
 * Both base URLs come from the spa.server system property and share one default when it is unset.
 */
package com.example.mrluo.spa.utils;

public class URL_Addr {
    public static final String APP_URL = System.getProperty("spa.server", "https://www.app-server.example/");
    public static final String IMG_URL = System.getProperty("spa.server", "https://www.app-server.example/");
}
