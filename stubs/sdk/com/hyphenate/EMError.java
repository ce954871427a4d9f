package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK's error codes: the ones the app compares and the ones the
 * in-memory chat client answers with.
 */
public class EMError {
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
    public static final int USER_FORBIDDEN = 305;
}
