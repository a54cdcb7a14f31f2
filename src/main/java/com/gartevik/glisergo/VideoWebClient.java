/*
 * WebView client whose shouldOverrideUrlLoading returns false, so every URL loads inside the
 * WebView itself.
 */
package com.gartevik.glisergo;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class VideoWebClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

}
