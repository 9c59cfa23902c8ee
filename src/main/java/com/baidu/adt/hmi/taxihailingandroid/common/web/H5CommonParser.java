/*
 * Routes URLs that a DuWebView page tries to open. http and https URLs are loaded back into the
 * same view, while dutaxi URLs carry an action name and a JSON params string in their query. The
 * "share" and "share_url" actions post BusUtils events under the two tag constants, and "local"
 * opens a page from the app's asset folder, either in a new WebViewActivity or in the same view
 * depending on the view's needOpenNewActivity flag. Local paths are checked by isInsideAssets so
 * they cannot climb above the asset root; any other scheme or action is ignored.
 */
package com.baidu.adt.hmi.taxihailingandroid.common.web;

import android.net.Uri;
import android.text.TextUtils;

import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.WebViewActivity;
import com.blankj.utilcode.util.BusUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5common parser.
 */
public class H5CommonParser {

    /**
     * Tags for BusUtils events; TAG_SHARE_URL carries the decoded URL string, TAG_SHARE carries
     * nothing.
     */
    public static final String TAG_SHARE_URL = "tag_share_url";
    public static final String TAG_SHARE = "tag_share";

    public static void parse(DuWebView webView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // Any scheme other than http, https or dutaxi, including a URL with no scheme, falls
        // through and is ignored.
        if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
            webView.loadUrl(url);
        } else if (TextUtils.equals(scheme, "dutaxi")) {
            String action = uri.getQueryParameter("action");
            String params = uri.getQueryParameter("params");

            // A dutaxi URL with no action parameter is ignored. A null params is passed as empty,
            // which makes the JSON parsing below throw and be caught.
            if (action != null) {
                handleAction(webView, action, params == null ? "" : params);
            }
        }
    }

    public static void handleAction(DuWebView webView, String action, String params) {
        switch (action) {
            case "share":
                BusUtils.post(TAG_SHARE);
                break;
            case "share_url":
                try {
                    JSONObject json = new JSONObject(params);
                    // getString throws JSONException when "url" is missing, so that case is caught
                    // below and no event is posted.
                    String url = json.getString("url");
                    BusUtils.post(TAG_SHARE_URL, Uri.decode(url));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "local":
                try {
                    JSONObject json = new JSONObject(params);
                    String url = json.getString("url");
                    url = Uri.decode(url);
                    // Both the once-decoded and twice-decoded forms are checked, so "%252E%252E/x"
                    // is rejected too: the first decode gives "%2E%2E/x", which passes, but the
                    // second gives "../x", which fails.
                    if (!isInsideAssets(url) || !isInsideAssets(Uri.decode(url))) {
                        break;
                    }
                    String title = json.getString("title");
                    if (webView.needOpenNewActivity()) {
                        WebViewActivity.startNewActivity(webView.getContext(), title,
                                "file:////android_asset/" + url);
                    } else {
                        webView.loadUrl("file:////android_asset/" + url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Splits on / or \ and tracks how deep the path is, returning false as soon as ".." would go
     * above the start. Empty and "." segments are skipped. For example "a/../b" goes 1, 0, 1 and
     * passes, while "a/../../b" goes 1, 0, -1 and fails; null also fails.
     */
    private static boolean isInsideAssets(String path) {
        if (path == null) {
            return false;
        }
        int depth = 0;
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                if (--depth < 0) {
                    return false;
                }
            } else if (!segment.isEmpty() && !".".equals(segment)) {
                depth++;
            }
        }
        return true;
    }
}
