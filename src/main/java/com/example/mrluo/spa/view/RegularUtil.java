package com.example.mrluo.spa.view;

public class RegularUtil {

    /**
     * A mainland mobile number: 11 digits, "1" then 3-9.
     */
    public static boolean isMobile(String s) {
        return s.matches("1[3-9]\\d{9}");
    }
}
