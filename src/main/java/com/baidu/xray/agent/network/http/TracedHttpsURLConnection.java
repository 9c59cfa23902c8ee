/*
 * Wraps an existing HttpsURLConnection the same way TracedHttpURLConnection wraps a plain one.
 * Each overridden call, including the TLS accessors, goes to the wrapped connection, and one
 * TransactionState per wrapper records timing and failures. The constructor stamps the start time,
 * times a DNS lookup off the main thread and passes the result with the wrapped connection to
 * EventCache. Methods that declare checked exceptions, here also SSLPeerUnverifiedException, catch
 * them, let recordError fill and save the trace once, and rethrow them unchanged.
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
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Traced HttpsURLConnection
 */
public class TracedHttpsURLConnection extends HttpsURLConnection {

    /**
     * The real HTTPS connection; assigned in the constructor but public, so recordError returns
     * early if it has been set to null.
     */
    public HttpsURLConnection connection = null;
    /**
     * Trace owned by this wrapper; its timestamp is set in the constructor, its thread id in
     * connect and its result fields in recordError.
     */
    public TransactionState trace = new TransactionState();

    public TracedHttpsURLConnection(HttpsURLConnection connection) {
        // Handing the wrapped URL to the superclass keeps the inherited url field matching the
        // real connection.
        super(connection.getURL());
        this.connection = connection;
        long startTimeStamp = 0;
        // The host is resolved and timed only off the main thread; on the main thread no blocking
        // lookup is made and 0 ms is recorded.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            //非主线程
            startTimeStamp = System.currentTimeMillis();
            String addr = "";
            try {
                // The address is only logged. If resolution fails the exception is logged and
                // swallowed, and the time until failure is still measured and stored.
                addr = InetAddress.getByName(connection.getURL().getHost().toString()).getHostAddress();
                Logger.info("IP address:" + addr);
            } catch (Exception e) {
                Logger.error("DNS解析失败");
                e.printStackTrace();
            }
            // Lookup duration in milliseconds, narrowed to int; e.g. start 5000 and now 5120 give
            // 120, used both as the time argument to injectTraceHeaders and as the dnsTimeMap
            // value for this host.
            int time = (int) (System.currentTimeMillis() - startTimeStamp);
            // Called from the constructor, so it reaches the wrapped connection before the caller
            // configures or connects it.
            EventCache.injectTraceHeaders(connection ,startTimeStamp, "httpsUrlConn", time);
            // recordError measures the response time from this stamp.
            trace.setTimestamp(startTimeStamp);
            //dns解析耗时存入map
            EventCache.dnsTimeMap.put(connection.getURL().getHost(), time);
        } else {
            //主线程
            startTimeStamp = System.currentTimeMillis();
            // Same sequence as the other branch with a lookup time of 0.
            EventCache.injectTraceHeaders(connection ,startTimeStamp, "httpsUrlConn", 0);
            trace.setTimestamp(startTimeStamp);
            //主线程dns解析为0
            EventCache.dnsTimeMap.put(connection.getURL().getHost(), 0);
        }
    }

    /**
     * Fills the trace from a failure and inserts it at most once per wrapper. Errors while setting
     * URL, time or error code are printed and ignored so they never replace the caller's
     * exception. A later failure on the same wrapper, e.g. getServerCertificates after
     * getResponseCode failed, updates those fields again but skips the insert because isSaved is
     * already true.
     */
    private void recordError(final Exception e) {
        if (null == connection){
            return;
        }
        try {
            trace.setUrl(connection.getURL().toString());
            // Time since construction, e.g. built at 5000 and failing at 5900 gives 900 ms.
            trace.updateResponseTime(System.currentTimeMillis() - trace.getTimeStamp());
            ErrorCodeResolver.setErrorCodeFromException(trace, e);
        } catch (Exception e1){
            e1.printStackTrace();
        }
        if (!trace.isSaved()) {
            trace.setSaved(true);
            trace.setState(TransactionState.State.COMPLETE);
            EventCache.insertEvent(trace, "er");
            Logger.info("error 保存数据成功：\n" + trace.toJsonArray().toString());
        }
    }

    @Override
    public void addRequestProperty(final String field, final String newValue) {
        connection.addRequestProperty(field, newValue);
    }

    @Override
    public void connect() throws IOException {
        // Taken before connecting, so the thread id is already on the trace if connect throws and
        // recordError saves it.
        trace.setThreadId(Thread.currentThread().getId());
        try {
            connection.connect();
        } catch (IOException e) {
            // Recorded then rethrown unchanged; the other throwing methods below repeat this
            // pattern.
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

    /**
     * Only checked exceptions are recorded in this class; an unchecked exception from the wrapped
     * connection, such as the IllegalStateException this getter throws before a connection exists,
     * passes through without an error event.
     */
    @Override
    public String getCipherSuite() {
        return connection.getCipherSuite();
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
     * No checked exception is declared, so nothing is recorded.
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
    public HostnameVerifier getHostnameVerifier() {
        return connection.getHostnameVerifier();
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
    public Certificate[] getLocalCertificates() {
        return connection.getLocalCertificates();
    }

    @Override
    public Principal getLocalPrincipal() {
        return connection.getLocalPrincipal();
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

    /**
     * A peer that could not be verified is recorded as an error event before the exception reaches
     * the caller.
     */
    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        try {
            return connection.getPeerPrincipal();
        } catch (SSLPeerUnverifiedException e) {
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
     * Returns the wrapped connection's factory, the one its handshake uses, not anything held by
     * this wrapper.
     */
    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return connection.getSSLSocketFactory();
    }

    /**
     * Failing to get verified certificates is recorded the same way as in getPeerPrincipal.
     */
    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        try {
            return connection.getServerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            recordError(e);
            throw e;
        }
    }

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

    /**
     * TLS settings go to the wrapped connection, which is the one that connects, and the matching
     * getters read them back from it.
     */
    @Override
    public void setHostnameVerifier(final HostnameVerifier verifier) {
        connection.setHostnameVerifier(verifier);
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
     * An invalid method name is saved as an error event even though nothing has been sent.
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
    public void setSSLSocketFactory(final SSLSocketFactory sf) {
        connection.setSSLSocketFactory(sf);
    }

    @Override
    public void setUseCaches(final boolean newValue) {
        connection.setUseCaches(newValue);
    }

    /**
     * Text of the wrapped connection, so the wrapper does not appear in it.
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
