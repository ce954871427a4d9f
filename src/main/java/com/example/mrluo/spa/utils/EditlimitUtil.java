package com.example.mrluo.spa.utils;

/**
 * Input filters for text fields; each returns its input without the characters it removes.
 */
public class EditlimitUtil {

    /**
     * Removes Chinese characters, e.g. from a password.
     */
    public static String fhanziFilter(String s) {
        return s.replaceAll("[\u4e00-\u9fa5]", "");
    }

    /**
     * Keeps only letters, digits and Chinese characters, e.g. in a nickname.
     */
    public static String stringFilter(String s) {
        return s.replaceAll("[^a-zA-Z0-9\u4e00-\u9fa5]", "");
    }
}
