/*
 * A WebViewClient that forwards each overridden callback to a delegate client and returns that
 * client's result, so navigation, interception, error and auth handling behave as the delegate
 * defines. The constructor puts a plain WebViewClient in place of a null delegate, so no forward
 * needs a null check and each falls through to the framework's default handling. The static ip
 * field is shared state, held apart from the forwarding.
 */
package com.baidu.xray.agent.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient that the WebView hook sets: it hands every call to the app's own client (or
 * WebViewClient's defaults when the app set none). ip is the device address that the WebView
 * timing records carry.
 */
public class DeviceInfo extends WebViewClient {
    /**
     * Static and shared by every instance; it stays empty until something assigns it.
     */
    public static String ip = "";
    public final WebViewClient delegate;

    public DeviceInfo(WebViewClient delegate) {
        // With a null delegate, forwards reach WebViewClient's defaults: for example,
        // shouldOverrideUrlLoading returns false and onReceivedSslError cancels the load.
        this.delegate = delegate != null ? delegate : new WebViewClient();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return delegate.shouldOverrideUrlLoading(view, request);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The older String form is forwarded separately because a delegate may override only this
        // form; the delegate's default request form reaches it too.
        return delegate.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        delegate.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        delegate.onLoadResource(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return delegate.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        delegate.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        delegate.onReceivedHttpError(view, request, response);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        delegate.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        delegate.onReceivedClientCertRequest(view, request);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // The delegate's answer decides the outcome: the default false lets the system end the app
        // when the renderer dies, while true means the delegate has handled the lost WebView.
        return delegate.onRenderProcessGone(view, detail);
    }
}
