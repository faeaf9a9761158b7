/*
 * Requests input focus for the WebView each time a page finishes loading, and skips the request if
 * the view is null.
 */
package com.galrerel.webeditor.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class FocusWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView webView, String str) {
        if (webView != null) {
            webView.requestFocus();
        }
        super.onPageFinished(webView, str);
    }
}
