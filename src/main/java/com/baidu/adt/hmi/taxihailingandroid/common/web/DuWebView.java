/*
 * A WebView with JavaScript, zoom without on-screen controls and no cache, which forwards
 * page-finished and progress events to an optional WebViewListener. Every navigation the page
 * requests is cancelled and passed to H5CommonParser, which either loads http(s) pages back into
 * this view or runs an in-app action. When built from an AppCompatActivity it observes that
 * activity's lifecycle, pausing, resuming and destroying itself with it. The openNewActivity flag
 * is read by the parser to decide where local asset pages open.
 */
package com.baidu.adt.hmi.taxihailingandroid.common.web;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Custom WebView.
 */
public class DuWebView extends WebView implements LifecycleObserver {

    /**
     * Optional; both forwarding callbacks check it for null, so events are dropped while it is
     * unset.
     */
    public WebViewListener listener;
    /**
     * Read by H5CommonParser through needOpenNewActivity when handling the "local" action.
     */
    public boolean openNewActivity;

    public DuWebView(Context context) {
        super(context);
        init(context);
    }

    public DuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DuWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor, so each instance gets the same settings, clients and lifecycle
     * hook.
     */
    private void init(Context context) {
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // LOAD_NO_CACHE makes every load fetch from the network instead of using cached responses.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageFinished(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleUrl(url);
                return true;
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (listener != null) {
                    listener.onProgressChanged(view, newProgress);
                }
            }
        });

        // With any other context type no observer is registered and the pause, resume and destroy
        // methods below are never called automatically.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            activity.getLifecycle().addObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        // Runs on the activity's ON_DESTROY, releasing the WebView's resources; the view must not
        // be used afterwards.
        destroy();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onActivityPause() {
        // Calls WebView.onPause directly so the activity's pause is mirrored on the page.
        super.onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onActivityResume() {
        super.onResume();
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    private void handleUrl(String url) {
        H5CommonParser.parse(this, url);
    }

    public void setOpenNewActivity(boolean openNewActivity) {
        this.openNewActivity = openNewActivity;
    }

    public boolean needOpenNewActivity() {
        return openNewActivity;
    }

    public interface WebViewListener {
        void onPageFinished(WebView webView, String url);

        void onProgressChanged(WebView view, int newProgress);
    }
}
