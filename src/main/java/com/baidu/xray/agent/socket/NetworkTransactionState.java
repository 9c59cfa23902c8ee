/*
 * Holds one monitored network transaction: its address, method, status, byte counts, timing
 * points, headers and free-form attributes, mostly as public fields with matching setters and
 * getters. Each new instance starts with a random UUID trace id and the id of the thread that
 * built it. The copy constructor starts from those defaults and then overwrites nearly every field
 * from the source, putting the source's map entries into the new instance's own maps.
 * getFirstPacketTime derives its value from two timing fields and stores the result, and toString
 * prints the fields one per labelled line.
 */
package com.baidu.xray.agent.socket;

import android.text.TextUtils;

import com.baidu.xray.agent.util.Logger;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkTransactionState {

    public boolean isSaved = false;
    public String traceId = "";
    public long timeStamp = 0;
    public String scheme = "";
    public String ip = "";
    public String host = "";
    public String path = "";
    /**
     * Defaults to 80 until setPort is called.
     */
    public int port = 80;
    public long responseEndTime = 0;
    public int statusCode = 0;
    public String requestMethod = "";
    public long bytesSent = 0;
    public long bytesReceived = 0;
    public String contentType = "";

    public String appData = "";
    public String funcName = "";
    public int keepAlive = 0;

    /**
     * ConcurrentHashMap rejects null keys and values with a NullPointerException, so addHeader
     * filters them first.
     */
    public ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<String, String>();

    /**
     * Unlike headers this is a plain HashMap, and it is declared with Object values although
     * addAttribute only stores Strings.
     */
    public HashMap<String, Object> attributes = new HashMap<String, Object>();

    public long threadId = 0;
    public int dnsTime = 0;
    public int tcpTime = 0;
    public int sslTime = 0;
    public long requestEndTime = 0;
    public long responseStartTime = 0;
    /**
     * Rewritten on every getFirstPacketTime call, so it can hold a negative difference even when
     * the getter returns 0.
     */
    public int firstPacketTime = 0;

    public boolean isRead = false;

    /**
     * Only set through setTotalTime; no method here computes it from the other timings.
     */
    public int totalTime = 0;

    /**
     * Every instance gets a fresh trace id and the constructing thread's id; the copy constructor
     * then replaces both with the source's values.
     */
    public NetworkTransactionState() {
        setTraceId(UUID.randomUUID().toString());
        setThreadId(Thread.currentThread().getId());
    }

    public NetworkTransactionState(NetworkTransactionState orig) {
        // Runs first, so a null source still yields a complete instance with its own trace id and
        // thread id.
        this();

        if (orig == null) {
            return;
        }

        // The fields are public, so the source's maps may have been set to null; putAll would then
        // throw, the error is logged, and the fields copied before that point stay.
        try {
            this.traceId = orig.traceId;
            this.isSaved = orig.isSaved;

            this.timeStamp = orig.timeStamp;
            this.scheme = orig.scheme;
            this.ip = orig.ip;
            this.host = orig.host;
            this.port = orig.port;
            this.path = orig.path;

            this.responseEndTime = orig.responseEndTime;
            this.statusCode = orig.statusCode;
            this.requestMethod = orig.requestMethod;
            this.bytesSent = orig.bytesSent;
            this.bytesReceived = orig.bytesReceived;
            this.contentType = orig.contentType;

            this.appData = orig.appData;
            this.funcName = orig.funcName;

            this.threadId = orig.threadId;
            this.dnsTime = orig.dnsTime;
            this.tcpTime = orig.tcpTime;
            this.sslTime = orig.sslTime;
            this.requestEndTime = orig.requestEndTime;
            this.responseStartTime = orig.responseStartTime;
            this.firstPacketTime = orig.firstPacketTime;

            this.isRead = orig.isRead;
            this.keepAlive = orig.keepAlive;

            // The entries go into this instance's own maps, so later puts on either object do not
            // reach the other, while the value objects themselves are shared.
            this.headers.putAll(orig.headers);

            this.attributes.putAll(orig.attributes);
        } catch (final Exception e) {
            Logger.error("contruct NBSTransactionState", e);
        }
    }

    public void setDnsTime(final int dnsTime) {
        this.dnsTime = dnsTime;
    }

    public void setTcpTime(final int tcpTime) {
        this.tcpTime = tcpTime;
    }

    /**
     * Unlike addHeader, this does not filter input: a null map, or a source map holding null keys
     * or values, makes putAll throw.
     */
    public void addHeaders(final ConcurrentHashMap<String, String> headers) {
        this.headers.putAll(headers);
    }

    public void setResponseStartTime(final long responseStartTime) {
        this.responseStartTime = responseStartTime;
    }

    public void setResponseEndTime(final long responseEndTime) {
        this.responseEndTime = responseEndTime;
    }

    public void setScheme(final String scheme) {
        this.scheme = scheme;
    }

    public void setIp(final String ip) {
        this.ip = ip;
    }

    public void setTimeStamp(final long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setBytesSent(final long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public void setBytesReceived(final long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public void setFuncName(final String funcName) {
        this.funcName = funcName;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public void setTraceId(final String traceId) {
        this.traceId = traceId;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getDnsTime() {
        return dnsTime;
    }

    public int getKeepAlive() {
        return keepAlive;
    }

    public ConcurrentHashMap<String, String> getHeaders() {
        return headers;
    }

    public String getAppData() {
        return appData;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getIp() {
        return ip;
    }

    public void setTotalTime(final int totalTime) {
        this.totalTime = totalTime;
    }

    public void setKeepAlive(final int keepAlive) {
        this.keepAlive = keepAlive;
    }

    public long getResponseEndTime() {
        return responseEndTime;
    }

    public void setSslTime(final int sslTime) {
        this.sslTime = sslTime;
    }

    public void setRequestEndTime(final long requestEndTime) {
        this.requestEndTime = requestEndTime;
    }

    public void setThreadId(final long threadId) {
        this.threadId = threadId;
    }

    public long getThreadId() {
        return threadId;
    }

    public int getTcpTime() {
        return tcpTime;
    }

    public int getSslTime() {
        return sslTime;
    }

    public void setAppData(final String appData) {
        this.appData = appData;
    }

    public long getRequestEndTime() {
        return requestEndTime;
    }

    public String getFuncName() {
        return funcName;
    }

    public int getFirstPacketTime() {
        // Subtracts the long timestamps and then narrows to int, e.g. start 1500 and request end
        // 1200 give 300. If the response start was never set (0), the same request end gives
        // -1200, which is reported as 0. A difference outside the int range wraps when narrowed.
        firstPacketTime = (int) (responseStartTime - requestEndTime);

        // negative differences are reported as zero
        if (firstPacketTime > 0) {
            return firstPacketTime;
        } else {
            return 0;
        }
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public int getPort() {
        return port;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getScheme() {
        return scheme;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getUrl() {
        return scheme + host + path;
    }

    public void addHeader(final String name, final String value) {
        // A null or empty name or value is dropped silently, which also keeps nulls out of the
        // concurrent map.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }
        headers.put(name, value);
    }

    public void addAttribute(final String name, final String value) {
        // Same filter as addHeader, so only non-empty String values reach attributes through this
        // method.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }
        attributes.put(name, value);
    }

    public void setContentType(final String contentType) {
        this.contentType = contentType;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public void setRequestMethod(final String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        // The first label has no leading space and the later ones do; headers and attributes are
        // not printed.
        final StringBuilder builder = new StringBuilder();

        builder.append("traceId = ");
        builder.append(traceId);
        builder.append("\n");

        builder.append(" threadId = ");
        builder.append(threadId);
        builder.append("\n");

        builder.append(" timeStamp = ");
        builder.append(timeStamp);
        builder.append("\n");

        builder.append(" scheme = ");
        builder.append(scheme);
        builder.append("\n");

        builder.append(" host = ");
        builder.append(host);
        builder.append("\n");

        builder.append(" port = ");
        builder.append(port);
        builder.append("\n");

        builder.append(" path = ");
        builder.append(path);
        builder.append("\n");

        builder.append(" ip = ");
        builder.append(ip);
        builder.append("\n");

        builder.append(" funcName = ");
        builder.append(funcName);
        builder.append("\n");

        builder.append(" requestEndTime = ");
        builder.append(requestEndTime);
        builder.append("\n");

        builder.append(" responseStartTime = ");
        builder.append(responseStartTime);
        builder.append("\n");

        builder.append(" statusCode = ");
        builder.append(statusCode);
        builder.append("\n");

        builder.append(" requestMethod = ");
        builder.append(requestMethod);
        builder.append("\n");

        builder.append(" firstPkgTime = ");
        // Goes through the getter, so printing also rewrites the firstPacketTime field.
        builder.append(getFirstPacketTime());
        builder.append("\n");

        builder.append(" responseEndTime = ");
        builder.append(responseEndTime);
        builder.append("\n");

        builder.append(" isKeepAlive = ");
        builder.append(keepAlive);
        builder.append("\n");

        builder.append(" dnsTime = ");
        builder.append(getDnsTime());
        builder.append("\n");

        builder.append(" tcpTime = ");
        builder.append(tcpTime);
        builder.append("\n");

        builder.append(" sslTime = ");
        builder.append(sslTime);
        builder.append("\n");

        builder.append(" totalTime = ");
        builder.append(totalTime);
        builder.append("\n");

        builder.append(" bytesSent = ");
        builder.append(bytesSent);
        builder.append("\n");

        builder.append(" bytesReceived = ");
        builder.append(bytesReceived);
        builder.append("\n");

        builder.append(" contentType = ");
        builder.append(contentType);
        builder.append("\n");

        builder.append(" appData = ");
        builder.append(appData);
        builder.append("\n");

        builder.append(" isRead = ");
        builder.append(isRead);
        builder.append("\n");

        builder.append(" isSaved = ");
        // The last line has no trailing newline.
        builder.append(isSaved);

        return builder.toString();

    }
}
