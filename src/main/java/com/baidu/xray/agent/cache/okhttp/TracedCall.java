/*
 * Wraps an OkHttp call so its request carries trace headers and its failures are recorded. The
 * constructor copies the client with a DNS timing interceptor added, attaches the headers and
 * creates the real call, to which every method delegates. execute and enqueue reset the start time
 * and send failures to EventCache as "er" records. The record is shared with TracedCallback, and
 * its saved flag prevents a second insert.
 */
package com.baidu.xray.agent.cache.okhttp;

import com.baidu.xray.agent.cache.ErrorCodeResolver;
import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.cache.TransactionState;
import com.baidu.xray.agent.util.Logger;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Timeout;

public class TracedCall implements Call {
    public Call delegate;
    public Request request;
    /**
     * One record for each wrapped call, shared with the callback that enqueue creates.
     */
    public TransactionState traceRecord = new TransactionState();

    public TracedCall(OkHttpClient client, Request request) {
        Logger.debug("^^ 注入Ok框架成功！");
        long startTime = System.currentTimeMillis();
        traceRecord.setTimestamp(startTime);
        DnsTimingInterceptor interceptor = new DnsTimingInterceptor();
        OkHttpClient instrumentedClient = client.newBuilder().addInterceptor(interceptor).build();
        // The interceptor has not run yet at this point; it puts the DNS time it measures into
        // the header when the call runs.
        this.request = buildTracedRequest(request, startTime, interceptor.getDnsTime());
        // The delegate is created on the copied client, so the DNS interceptor runs for this call.
        this.delegate = instrumentedClient.newCall(this.request);
    }

    private Request buildTracedRequest(Request rawRequest, long startTime, int dnsTime) {
        if (rawRequest == null) {
            return null;
        } else {
            traceRecord.setUrl(rawRequest.url().url().toString());
            Request.Builder requestBuilder = rawRequest.newBuilder();
            requestBuilder.addHeader("XRAY-TRACEID", UUID.randomUUID().toString());
            requestBuilder.addHeader("XRAY-REQ-FUNC-ST-DNS", "okHttp;" + startTime + ";" + dnsTime);
            return requestBuilder.build();
        }
    }

    /**
     * Response time is measured from the timestamp set when execute started; the record is
     * inserted only if nothing has saved it yet.
     */
    private void recordFailure(Exception exception) {
        traceRecord.updateResponseTime(System.currentTimeMillis() - traceRecord.getTimeStamp());
        ErrorCodeResolver.setErrorCodeFromException(traceRecord, exception);
        if (!traceRecord.isSaved()) {
            traceRecord.setSaved(true);
            EventCache.insertEvent(traceRecord, "er");
        }
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public Call clone() {
        // A new call of the same traced request, through the client with the DNS interceptor.
        return delegate.clone();
    }

    @Override
    public Timeout timeout() {
        return delegate.timeout();
    }

    @Override
    public void enqueue(Callback responseCallback) {
        // Resetting the start time here keeps the gap between construction and enqueue out of the
        // response time.
        traceRecord.setTimestamp(System.currentTimeMillis());
        delegate.enqueue(new TracedCallback(responseCallback, traceRecord));
    }

    @Override
    public Response execute() throws IOException {
        traceRecord.setThreadId(Thread.currentThread().getId());
        traceRecord.setTimestamp(System.currentTimeMillis());
        // Only IOException failures are recorded; when a response comes back, nothing is added to
        // the record here.
        try {
            return delegate.execute();
        } catch (IOException error) {
            recordFailure(error);
            throw error;
        }
    }

    @Override
    public boolean isCanceled() {
        return delegate.isCanceled();
    }

    @Override
    public boolean isExecuted() {
        return delegate.isExecuted();
    }

    @Override
    public Request request() {
        return delegate.request();
    }
}
