package com.example.mrluo.spa.utils;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands page progress on to the wrapped client, and gives subclasses the file-chooser hooks that
 * WebViews before Android 5 call for an <input type="file">.
 */
public class TWebChromeClient extends WebChromeClient {
    private final WebChromeClient webChromeClient;

    public TWebChromeClient(WebChromeClient webChromeClient) {
        this.webChromeClient = webChromeClient;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        webChromeClient.onProgressChanged(view, newProgress);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
    }
}
