/*
 * Keeps link navigation inside the same WebView and logs each page, resource and error callback
 * through MQUtils.dumpD after the default WebViewClient behaviour has run.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DebugWebViewClient extends WebViewClient {

    DebugWebViewClient(Activity activity) {
    }
    
    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        
        MQUtils.dumpD("onLoadResource...");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        
        MQUtils.dumpD("onPageFinished...");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        
        MQUtils.dumpD("onPageStarted...");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        
        MQUtils.dumpD("onReceivedError...");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        // The base class decides whether to proceed or cancel, and that runs before the log line,
        // so this override only records that an SSL error happened.
        super.onReceivedSslError(view, handler, error);
        
        MQUtils.dumpD("onReceivedSslError...");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL in this view and returning true stops the system from handing the link
        // to another app, so every followed link stays inside this WebView.
        view.loadUrl(url);
        return true;
    }
    
}
