package com.galrerel.webeditor;

import android.app.Application;
import android.webkit.WebView;

import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.WebViewFeatureInternal;
import androidx.webkit.internal.WebViewGlueCommunicator;

import unnamed.ThemeUtils;

public final class App extends Application {
    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        ThemeUtils.init(this);
        // Runs only where the WebView reports the feature. The WebView.startSafeBrowsing branch is
        // tried first, and if neither check passes the exception from getUnsupportedOperationException() is thrown.
        if (WebViewFeature.isFeatureSupported("START_SAFE_BROWSING")) {
            WebViewFeatureInternal feature = WebViewFeatureInternal.START_SAFE_BROWSING;
            if (feature.isSupportedByFramework()) {
                WebView.startSafeBrowsing(this, null);
            } else if (feature.isSupportedByWebView()) {
                WebViewGlueCommunicator.getFactory().getStatics().initSafeBrowsing(this, null);
            } else {
                throw WebViewFeatureInternal.getUnsupportedOperationException();
            }
        }
    }
}
