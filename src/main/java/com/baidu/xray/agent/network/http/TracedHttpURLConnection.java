/*
 * Wraps an existing HttpURLConnection, forwarding each overridden call to it while one
 * TransactionState describes the request. The constructor stamps the start time and times a DNS
 * lookup of the host when it is not on the main thread. It then passes both, with the wrapped
 * connection, to EventCache before the caller can send anything. Methods that declare a checked
 * exception catch it, hand it to recordError and rethrow it unchanged; recordError fills in the
 * URL, elapsed time and error code and inserts the trace into EventCache at most once per wrapper.
 */
package com.baidu.xray.agent.network.http;

import android.os.Looper;

import com.baidu.xray.agent.cache.ErrorCodeResolver;
import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.cache.TransactionState;
import com.baidu.xray.agent.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

/**
 * Traced HttpURLConnection
 * <p>
 * HttpURLConnection is an abstract class. It has a concrete implementation,
 * which we need trace wrapper override all the methods
 * <p>
 */

public class TracedHttpURLConnection extends HttpURLConnection {

    /**
     * The real connection that does all the work; it is assigned in the constructor but is public,
     * which is why recordError returns early when it is null.
     */
    public HttpURLConnection connection = null;
    /**
     * Request record owned by this wrapper: the constructor sets its timestamp, connect sets its
     * thread id, and recordError sets URL, elapsed time and error code before saving it.
     */
    public TransactionState trace = new TransactionState();

    public TracedHttpURLConnection(HttpURLConnection connection) {
        // Passing the wrapped URL to the superclass keeps the inherited url field equal to the
        // real one.
        super(connection.getURL());
        this.connection = connection;
        long startTimeStamp = 0;
        // The DNS lookup blocks, so it is done only off the main thread; on the main thread the
        // other branch records 0 ms instead of resolving the host.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            //非主线程
            startTimeStamp = System.currentTimeMillis();
            String addr = "";
            try {
                // The resolved address is only logged; what is kept is how long the call takes. A
                // failed lookup is logged and swallowed, and the time spent until it failed is
                // still recorded below.
                addr = InetAddress.getByName(connection.getURL().getHost().toString()).getHostAddress();
                Logger.info("IP address:" + addr);
            } catch (Exception e) {
                Logger.error("DNS解析失败");
                e.printStackTrace();
            }


            // Elapsed milliseconds since startTimeStamp, narrowed to int; e.g. start 1000 and now
            // 1035 give 35, which is passed to injectTraceHeaders and stored in dnsTimeMap under
            // the host name.
            int time = (int) (System.currentTimeMillis() - startTimeStamp);
            // Runs inside the constructor, so it reaches the wrapped connection before any request
            // setter or connect call from the caller.
            EventCache.injectTraceHeaders(connection ,startTimeStamp, "httpsUrlConn", time);
            // recordError later subtracts this value from the current time to get the response
            // time.
            trace.setTimestamp(startTimeStamp);
            //dns解析耗时存入map
            EventCache.dnsTimeMap.put(connection.getURL().getHost(), time);
        } else {
            //主线程
            startTimeStamp = System.currentTimeMillis();
            // Same steps as the other branch, with 0 as the lookup time.
            EventCache.injectTraceHeaders(connection ,startTimeStamp, "httpsUrlConn", 0);
            trace.setTimestamp(startTimeStamp);
            //主线程dns解析为0
            EventCache.dnsTimeMap.put(connection.getURL().getHost(), 0);
        }
    }

    /**
     * Saves one error event per wrapper. Any exception while filling the trace is printed and
     * ignored, so the caller still receives the original exception. Because isSaved is checked, a
     * second failure, e.g. getResponseCode then getInputStream, updates URL, time and error code
     * again but inserts nothing new.
     */
    private void recordError(final Exception e) {
        if (null == connection){
            return;
        }
        try {
            trace.setUrl(connection.getURL().toString());
            // Elapsed time from the constructor's stamp, e.g. created at 1000 and failing at 1850
            // gives 850 ms.
            trace.updateResponseTime(System.currentTimeMillis() - trace.getTimeStamp());
            ErrorCodeResolver.setErrorCodeFromException(trace, e);
        } catch (Exception e1){
            e1.printStackTrace();
        }
        if (!trace.isSaved()) {
            trace.setSaved(true);
            trace.setState(TransactionState.State.COMPLETE);
            EventCache.insertEvent(trace,"er");
            Logger.info("error 保存数据成功：\n" + trace.toJsonArray().toString());
        }
    }

    @Override
    public void addRequestProperty(final String field, final String newValue) {
        connection.addRequestProperty(field, newValue);
    }

    @Override
    public void connect() throws IOException {
        // The thread id is taken before connecting so the trace carries it even when connect fails
        // and recordError saves the trace straight away.
        trace.setThreadId(Thread.currentThread().getId());
        try {
            connection.connect();
        } catch (IOException e) {
            // Recorded then rethrown unchanged, so callers see the same IOException they would get
            // from the plain connection; the other throwing methods below follow this pattern.
            recordError(e);
            throw e;
        }
    }

    @Override
    public void disconnect() {
        connection.disconnect();
    }

    @Override
    public boolean getAllowUserInteraction() {
        return connection.getAllowUserInteraction();
    }

    @Override
    public int getConnectTimeout() {
        return connection.getConnectTimeout();
    }

    @Override
    public Object getContent() throws IOException {
        try {
            return connection.getContent();
        } catch (IOException e) {
            recordError(e);
            throw e;
        }
    }

    @Override
    public Object getContent(final Class[] types) throws IOException {
        try {
            return connection.getContent(types);
        } catch (IOException e) {
            recordError(e);
            throw e;
        }
    }

    @Override
    public String getContentEncoding() {
        return connection.getContentEncoding();
    }

    @Override
    public int getContentLength() {
        return connection.getContentLength();
    }

    @Override
    public String getContentType() {
        return connection.getContentType();
    }

    @Override
    public long getDate() {
        return connection.getDate();
    }

    @Override
    public boolean getDefaultUseCaches() {
        return connection.getDefaultUseCaches();
    }

    @Override
    public boolean getDoInput() {
        return connection.getDoInput();
    }

    @Override
    public boolean getDoOutput() {
        return connection.getDoOutput();
    }

    /**
     * Declares no checked exception, so nothing is recorded here.
     */
    @Override
    public InputStream getErrorStream() {
        return connection.getErrorStream();
    }

    @Override
    public long getExpiration() {
        return connection.getExpiration();
    }

    @Override
    public String getHeaderField(final int pos) {
        return connection.getHeaderField(pos);
    }

    @Override
    public String getHeaderField(final String key) {
        return connection.getHeaderField(key);
    }

    @Override
    public long getHeaderFieldDate(final String field, final long defaultReturnValue) {
        return connection.getHeaderFieldDate(field, defaultReturnValue);
    }

    @Override
    public int getHeaderFieldInt(final String field, final int defaultReturnValue) {
        return connection.getHeaderFieldInt(field, defaultReturnValue);
    }

    @Override
    public String getHeaderFieldKey(final int posn) {
        return connection.getHeaderFieldKey(posn);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return connection.getHeaderFields();
    }

    @Override
    public long getIfModifiedSince() {
        return connection.getIfModifiedSince();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            recordError(e);
            throw e;
        }
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return connection.getInstanceFollowRedirects();
    }

    @Override
    public long getLastModified() {
        return connection.getLastModified();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        try {
            return connection.getOutputStream();
        } catch (IOException e) {
            recordError(e);
            throw e;
        }
    }

    @Override
    public Permission getPermission() throws IOException {
        try {
            return connection.getPermission();
        } catch (IOException e) {
            recordError(e);
            throw e;
        }
    }

    @Override
    public int getReadTimeout() {
        return connection.getReadTimeout();
    }

    @Override
    public String getRequestMethod() {
        return connection.getRequestMethod();
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return connection.getRequestProperties();
    }

    @Override
    public String getRequestProperty(final String field) {
        return connection.getRequestProperty(field);
    }

    @Override
    public int getResponseCode() throws IOException {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            recordError(e);
            throw e;
        }
    }

    @Override
    public String getResponseMessage() throws IOException {
        try {
            return connection.getResponseMessage();
        } catch (IOException e) {
            recordError(e);
            throw e;
        }
    }

    /**
     * Read from the wrapped connection rather than the inherited url field set in the constructor.
     */
    @Override
    public URL getURL() {
        return connection.getURL();
    }

    @Override
    public boolean getUseCaches() {
        return connection.getUseCaches();
    }

    @Override
    public void setAllowUserInteraction(final boolean newValue) {
        connection.setAllowUserInteraction(newValue);
    }

    @Override
    public void setChunkedStreamingMode(final int chunkLength) {
        connection.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setConnectTimeout(final int timeoutMillis) {
        connection.setConnectTimeout(timeoutMillis);
    }

    @Override
    public void setDefaultUseCaches(final boolean newValue) {
        connection.setDefaultUseCaches(newValue);
    }

    @Override
    public void setDoInput(final boolean newValue) {
        connection.setDoInput(newValue);
    }

    /**
     * Setters change only the wrapped connection and leave this wrapper's inherited fields at
     * their defaults; the overridden getters read from the wrapped connection too, so callers see
     * the values they set.
     */
    @Override
    public void setDoOutput(final boolean newValue) {
        connection.setDoOutput(newValue);
    }

    @Override
    public void setFixedLengthStreamingMode(final int contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setFixedLengthStreamingMode(final long contentLength) {
        connection.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setIfModifiedSince(final long newValue) {
        connection.setIfModifiedSince(newValue);
    }

    @Override
    public void setInstanceFollowRedirects(final boolean followRedirects) {
        connection.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public void setReadTimeout(final int timeoutMillis) {
        connection.setReadTimeout(timeoutMillis);
    }

    /**
     * A rejected method name is recorded as an error event even though nothing has been sent yet.
     */
    @Override
    public void setRequestMethod(final String method) throws ProtocolException {
        try {
            connection.setRequestMethod(method);
        } catch (ProtocolException e) {
            recordError(e);
            throw e;
        }
    }

    @Override
    public void setRequestProperty(final String field, final String newValue) {
        connection.setRequestProperty(field, newValue);
    }

    @Override
    public void setUseCaches(final boolean newValue) {
        connection.setUseCaches(newValue);
    }

    /**
     * Describes the wrapped connection, so the wrapper does not show up in its text.
     */
    @Override
    public String toString() {
        return connection.toString();
    }

    @Override
    public boolean usingProxy() {
        return connection.usingProxy();
    }

}
