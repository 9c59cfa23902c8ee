/*
 * Forwards OkHttp callbacks to the app's own callback and records a failure before passing it on.
 */
package com.baidu.xray.agent.cache.okhttp;

import com.baidu.xray.agent.cache.ErrorCodeResolver;
import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.cache.TransactionState;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class TracedCallback implements Callback {
    public Callback delegate;
    public TransactionState traceRecord;

    public TracedCallback(Callback callback, TransactionState transactionState) {
        traceRecord = transactionState;
        delegate = callback;
    }

    /**
     * Sets the thread, the time elapsed since the shared start timestamp and the error code,
     * inserts an "er" record unless the record is already saved, and then hands the failure to the
     * wrapped callback.
     */
    @Override
    public void onFailure(Call call, IOException exp) {
        traceRecord.setThreadId(Thread.currentThread().getId());
        traceRecord.updateResponseTime(System.currentTimeMillis() - traceRecord.getTimeStamp());
        ErrorCodeResolver.setErrorCodeFromException(traceRecord, exp);

        if (!traceRecord.isSaved()) {
            traceRecord.setSaved(true);
            EventCache.insertEvent(traceRecord, "er");
        }
        delegate.onFailure(call, exp);
    }

    @Override
    public void onResponse(Call call, Response res) throws IOException {
        // Responses are passed on without touching the record.
        delegate.onResponse(call, res);
    }
}
