/*
 * Wraps every HttpClient.execute overload so outbound requests carry trace headers and failures
 * are recorded. Each wrapper stamps a TransactionState with the calling thread and start time,
 * then asks dispatchHttpClientRequest to resolve the target host and time that lookup. It adds a
 * fresh trace id, the start time and the lookup duration as request headers before delegating to
 * the client. Successful responses are returned untouched, and nothing is stored for them here. On
 * a ClientProtocolException or IOException, httpClientError completes the state and inserts it as
 * an "er" event, and the exception is then rethrown unchanged.
 */
package com.baidu.xray.agent.instrument;

import android.os.Looper;
import android.text.TextUtils;

import com.baidu.xray.agent.cache.ErrorCodeResolver;
import com.baidu.xray.agent.cache.TransactionState;
import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.util.Logger;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpHost;
import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.ResponseHandler;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.UUID;

public class XrayHttpClientInstrument {
    /**
     * Returns the measured host lookup time in ms, or 0 when the lookup is skipped or fails. On
     * the main thread it returns at once, so no blocking DNS lookup is made there and the
     * transaction gets no URL.
     */
    public static int dispatchHttpClientRequest(HttpRequest request, TransactionState transactionState) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return 0;
        }

        // Only absolute request URIs parse here. The HttpHost overloads may carry a relative URI
        // such as "/index"; that throws MalformedURLException, leaves hostName null and makes the
        // method return 0 below.
        String requestLine = request.getRequestLine().getUri();
        URL url = null;
        String hostName = null;
        try {
            url = new URL(requestLine);
            transactionState.setUrl(url.toString());
            hostName = url.getHost();
        } catch (MalformedURLException e) {
            Logger.error("dispatchHttpClientRequest error!", e);
        }
        int dnsTime = 0;
        if (TextUtils.isEmpty(hostName)) {
            return 0;
        }
        try {
            long startTime = System.currentTimeMillis();
            // The resolved addresses are discarded and only the elapsed time is kept: a lookup
            // running from 5000 ms to 5012 ms stores 12.
            InetAddress.getAllByName(hostName);
            dnsTime = (int) (System.currentTimeMillis() - startTime);
            // Keyed by host name, so a later lookup of the same host replaces the earlier
            // duration.
            EventCache.dnsTimeMap.put(hostName, dnsTime);
        } catch (UnknownHostException e) {
            Logger.error("dispatchHttpClientRequest error ! getByName the hostName is " + hostName, e);
        }
        // On UnknownHostException dnsTime stays 0, so a failed lookup and a skipped one look the
        // same to callers.
        return dnsTime;
    }

    /**
     * In each overload the state and DNS timing are set up before the try block. Only exceptions
     * from setting headers or from the client itself reach the error path.
     */
    public static HttpResponse execute(HttpClient client, HttpHost host, HttpRequest request) throws IOException, ClientProtocolException {
        // 记录消息的开始时间
        long startTime = System.currentTimeMillis();
        TransactionState transactionState = new TransactionState();
        transactionState.setThreadId(Thread.currentThread().getId());
        transactionState.setTimestamp(startTime);
        // The lookup runs before the request is sent, so its time adds to the caller's total
        // latency. The same value goes into the header set next.
        int dns = dispatchHttpClientRequest(request, transactionState);
        try {
            setHttpClientCrossProcessHeader(request, startTime, dns);
            return client.execute(host, request);
        } catch (ClientProtocolException e) {
            Logger.error("ClientProtocolException error!", e);
            httpClientError(transactionState, e);
            throw e;
        } catch (IOException e) {
            Logger.error("IOException error!", e);
            httpClientError(transactionState, e);
            throw e;
        }
    }

    public static HttpResponse execute(HttpClient client, HttpHost host, HttpRequest request, HttpContext context)
            throws ClientProtocolException, IOException {
        // 记录消息的开始时间
        long startTime = System.currentTimeMillis();
        TransactionState transactionState = new TransactionState();
        transactionState.setThreadId(Thread.currentThread().getId());
        transactionState.setTimestamp(startTime);
        int dns = dispatchHttpClientRequest(request, transactionState);
        try {
            setHttpClientCrossProcessHeader(request, startTime, dns);
            return client.execute(host, request, context);
        } catch (ClientProtocolException e) {
            Logger.error("ClientProtocolException error!", e);
            httpClientError(transactionState, e);
            throw e;
        } catch (IOException e) {
            Logger.error("IOException error!", e);
            httpClientError(transactionState, e);
            throw e;
        }
    }


    public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws ClientProtocolException, IOException {
        // 记录消息的开始时间
        long startTime = System.currentTimeMillis();
        TransactionState transactionState = new TransactionState();
        transactionState.setThreadId(Thread.currentThread().getId());
        transactionState.setTimestamp(startTime);
        int dns = dispatchHttpClientRequest(request, transactionState);
        try {
            setHttpClientCrossProcessHeader(request, startTime, dns);
            return client.execute(request);
        } catch (ClientProtocolException e) {
            Logger.error("ClientProtocolException error!", e);
            httpClientError(transactionState, e);
            throw e;
        } catch (IOException e) {
            Logger.error("IOException error!", e);
            httpClientError(transactionState, e);
            throw e;
        }
    }

    public static HttpResponse execute(HttpClient client, HttpUriRequest request, HttpContext context)
            throws ClientProtocolException, IOException {
        // 记录消息的开始时间
        long startTime = System.currentTimeMillis();
        TransactionState transactionState = new TransactionState();
        transactionState.setThreadId(Thread.currentThread().getId());
        transactionState.setTimestamp(startTime);
        int dns = dispatchHttpClientRequest(request, transactionState);
        try {
            setHttpClientCrossProcessHeader(request, startTime, dns);
            return client.execute(request, context);
        } catch (ClientProtocolException e) {
            Logger.error("ClientProtocolException error!", e);
            httpClientError(transactionState, e);
            throw e;
        } catch (IOException e) {
            Logger.error("IOException error!", e);
            httpClientError(transactionState, e);
            throw e;
        }

    }

    /**
     * The ResponseHandler overloads return the handler's result. An IOException thrown by the
     * handler while reading the response also passes through here and is recorded.
     */
    public static <T> T execute(HttpClient client, HttpHost target, HttpRequest request,
                                ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
        // 记录消息的开始时间
        long startTime = System.currentTimeMillis();
        TransactionState transactionState = new TransactionState();
        transactionState.setThreadId(Thread.currentThread().getId());
        transactionState.setTimestamp(startTime);
        int dns = dispatchHttpClientRequest(request, transactionState);
        try {
            setHttpClientCrossProcessHeader(request, startTime, dns);
            return client.execute(target, request, responseHandler);
        } catch (ClientProtocolException e) {
            Logger.error("ClientProtocolException error!", e);
            httpClientError(transactionState, e);
            throw e;
        } catch (IOException e) {
            Logger.error("IOException error!", e);
            httpClientError(transactionState, e);
            throw e;
        }

    }

    public static <T> T execute(HttpClient client, HttpHost host, HttpRequest request,
                                ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException, ClientProtocolException {
        // 记录消息的开始时间
        long startTime = System.currentTimeMillis();
        TransactionState transactionState = new TransactionState();
        transactionState.setThreadId(Thread.currentThread().getId());
        transactionState.setTimestamp(startTime);
        int dns = dispatchHttpClientRequest(request, transactionState);
        try {
            setHttpClientCrossProcessHeader(request, startTime, dns);
            return client.execute(host, request, responseHandler, context);
        } catch (ClientProtocolException e) {
            Logger.error("ClientProtocolException error!", e);
            httpClientError(transactionState, e);
            throw e;
        } catch (IOException e) {
            Logger.error("IOException error!", e);
            httpClientError(transactionState, e);
            throw e;
        }
    }

    public static <T> T execute(HttpClient client, HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
            throws IOException, ClientProtocolException {
        // 记录消息的开始时间
        long startTime = System.currentTimeMillis();
        TransactionState transactionState = new TransactionState();
        transactionState.setThreadId(Thread.currentThread().getId());
        transactionState.setTimestamp(startTime);
        int dns = dispatchHttpClientRequest(request, transactionState);
        try {
            setHttpClientCrossProcessHeader(request, startTime, dns);
            return client.execute(request, responseHandler);
        } catch (ClientProtocolException e) {
            Logger.error("ClientProtocolException error!", e);
            httpClientError(transactionState, e);
            throw e;
        } catch (IOException e) {
            Logger.error("IOException error!", e);
            httpClientError(transactionState, e);
            throw e;
        }

    }

    public static <T> T execute(HttpClient client, HttpUriRequest request, ResponseHandler<? extends T> responseHandler,
                                HttpContext context) throws IOException, ClientProtocolException {
        // 记录消息的开始时间
        long startTime = System.currentTimeMillis();
        TransactionState transactionState = new TransactionState();
        transactionState.setThreadId(Thread.currentThread().getId());
        transactionState.setTimestamp(startTime);
        int dns = dispatchHttpClientRequest(request, transactionState);
        try {
            setHttpClientCrossProcessHeader(request, startTime, dns);
            return client.execute(request, responseHandler, context);
        } catch (ClientProtocolException e) {
            Logger.error("ClientProtocolException error!", e);
            httpClientError(transactionState, e);
            throw e;
        } catch (IOException e) {
            Logger.error("IOException error!", e);
            httpClientError(transactionState, e);
            throw e;
        }
    }

    /**
     * Completes and stores a failed transaction at most once. The response time is measured from
     * the state's timestamp: a request started at 5000 ms that fails at 5300 ms gets 300.
     */
    public static void httpClientError(TransactionState transactionState, Exception e) {
        if (transactionState == null) {
            return;
        }

        // Errors while timing or mapping the exception are printed and swallowed. This keeps the
        // caller's original exception as the one that propagates.
        try {
            transactionState.updateResponseTime(System.currentTimeMillis() - transactionState.getTimeStamp());
            ErrorCodeResolver.setErrorCodeFromException(transactionState, e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The saved flag stops the same state from being inserted twice if this runs again for it.
        if (!transactionState.isSaved()) {
            transactionState.setSaved(true);
            transactionState.setState(TransactionState.State.COMPLETE);
            EventCache.insertEvent(transactionState, "er");
            Logger.debug("error 保存数据成功：\n" + transactionState.toJsonArray().toString());
        }
    }

    public static String paramHeaders(Header[] headers) {
        StringBuilder paramBuilder = new StringBuilder();
        try {
            if (headers != null && headers.length > 0) {
                for (int i = 0; i < headers.length; i++) {
                    Header header = headers[i];
                    if (header == null) {
                        continue;
                    }
                    paramBuilder.append(header.getName()).append(": ").append(header.getValue()).append("\n");
                }
            }


        } catch (Exception e) {
            Logger.error("paramHeaders error!!", e);
        }
        return paramBuilder.toString();
    }

    /**
     * Each call generates a new trace id, so every execute sends its own XRAY-TRACEID. The second
     * header joins the client type, start time and DNS ms with semicolons, e.g.
     * "httpClient;5000;12". A null request gets no headers.
     */
    public static void setHttpClientCrossProcessHeader(HttpRequest request, long startTiem, int dnsTime) {
        if (request != null) {
            request.setHeader("XRAY-TRACEID", UUID.randomUUID().toString());
            request.setHeader("XRAY-REQ-FUNC-ST-DNS", "httpClient" + ";" + startTiem + ";" + dnsTime);
        }
    }
}
