/*
 * Opens URL connections and swaps in traced wrappers for HTTP and HTTPS connections, returning
 * other connection types unchanged. The URL-based methods open the connection themselves and
 * return null if opening throws IOException. They pass the result through the same type check.
 */
package com.baidu.xray.agent.instrument;

import com.baidu.xray.agent.network.http.TracedHttpURLConnection;
import com.baidu.xray.agent.network.http.TracedHttpsURLConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class XrayHttpInstrument {
    public static URLConnection openConnection(URL url) {
        try {
            return openConnection(url.openConnection());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static URLConnection openConnection(URLConnection urlConnection) {
        // HttpsURLConnection is a subclass of HttpURLConnection, so it has to be tested first or
        // HTTPS connections would get the plain HTTP wrapper.
        if (urlConnection instanceof HttpsURLConnection) {
            return new TracedHttpsURLConnection((HttpsURLConnection) urlConnection);
        } else if (urlConnection instanceof HttpURLConnection) {
            return new TracedHttpURLConnection((HttpURLConnection) urlConnection);
        }
        return urlConnection;
    }

    public static URLConnection openConnectionWithProxy(URL url, Proxy proxy) {
        try {
            return openConnection(url.openConnection(proxy));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same type check as openConnection; the proxy was already applied when the connection was
     * opened.
     */
    public static URLConnection openConnectionWithProxy(URLConnection urlConnection) {
        if (urlConnection instanceof HttpsURLConnection) {
            return new TracedHttpsURLConnection((HttpsURLConnection) urlConnection);
        } else if (urlConnection instanceof HttpURLConnection) {
            return new TracedHttpURLConnection((HttpURLConnection) urlConnection);
        }
        return urlConnection;
    }
}
