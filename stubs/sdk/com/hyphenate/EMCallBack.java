package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK's callback: the in-memory chat client answers login and
 * logout through it.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
