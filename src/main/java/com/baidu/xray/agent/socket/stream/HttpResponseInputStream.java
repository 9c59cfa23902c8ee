/*
 * Wraps an InputStream so that each byte read from the delegate is also fed to a StreamParser,
 * which calls back into this object's HttpStreamListener methods as it recognizes parts of the
 * incoming response. The callbacks fill currentState, a NetworkTransactionState first built from
 * the listener's pending transaction. onSaveData completes that record with end time, byte count,
 * keep-alive flag, TCP, DNS and total times, and unless it returns early stores it in EventCache
 * as an "nt" event. responseCount counts saved responses, and from the second status line on a
 * new, empty record is started. Parser errors switch to NullStreamParser and never interrupt
 * reading.
 */
package com.baidu.xray.agent.socket.stream;

import android.text.TextUtils;

import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.cache.TransactionState;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.socket.NetworkTransactionState;
import com.baidu.xray.agent.socket.TransactionListener;
import com.baidu.xray.agent.socket.parser.HttpStreamListener;
import com.baidu.xray.agent.socket.parser.InputStreamParser;
import com.baidu.xray.agent.socket.parser.NullStreamParser;
import com.baidu.xray.agent.socket.parser.StreamParser;
import com.baidu.xray.agent.socket.impl.HostRecord;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream wrapper that parses the response.
 */
public class HttpResponseInputStream extends InputStream implements
        HttpStreamListener {
    private static final String TAG = "XRAY-NET";
    public TransactionListener listener;
    public InputStream delegate; // 输入流对象
    public StreamParser parser; // 解析器，处理InStream中的字节流
    /**
     * Last content string reported by the parser; this class only stores it.
     */
    public String content; // 输入流获得的内容
    /**
     * Not cleared after saving; it is replaced only when a status code arrives while responseCount
     * is at least 1.
     */
    public NetworkTransactionState currentState; // 网络请求数据封装对象
    /**
     * Number of responses saved on this stream; it drives the keep-alive flag and whether
     * onStatusCode starts a new record.
     */
    public int responseCount;

    public HttpResponseInputStream(TransactionListener listener, InputStream is) {
        if (listener == null) {
            Logger.e(TAG, "socket was null");
            throw new NullPointerException("socket was null");
        }

        if (is == null) {
            Logger.e(TAG, "delegate was null");
            throw new NullPointerException("delegate was null");
        }

        this.listener = listener;

        delegate = is;

        parser = createParser();
        responseCount = 0;
        if (parser == null) {
            throw new NullPointerException("parser was null");
        }
    }

    private void updateRecordTime(long endTime){
        // Does nothing when no record exists yet.
        if (currentState != null) {
            currentState.setResponseEndTime(endTime);
        }
    }
    private void readByte(int byteReceived) {
        parser.parseByte(byteReceived);
    }

    private void safeCustomRead(byte[] buffer, int offset, int length) {
        Logger.d(TAG, "input:streamCustomRead");
        // ThreadDeath passes through; any other failure leaves the parser as NullStreamParser, so
        // the read methods stop parsing and only forward bytes.
        try {
            customRead(buffer, offset, length);
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable t) {
            // 严重内部异常时 执行该 parser 为空解析器不读流
            parser = NullStreamParser.instance;
            t.printStackTrace();
            Logger.e(TAG, "异常堆栈。。。", t);
        }
    }

    private void customRead(byte[] buffer, int offset, int length) {
        Logger.d(TAG, "input:customRead");
        parser.parseBytes(buffer, offset, length);
    }

    private NetworkTransactionState getOrCreateRecord() {
        if (currentState == null) {
            // This always yields a record: the first call wraps listener.getPendingTransaction()
            // in a new NetworkTransactionState.
            currentState = new NetworkTransactionState(listener.getPendingTransaction());
        }

        return currentState;
    }

    @Override
    public boolean onStatusCode(int statusCode) {
        Logger.d(TAG, "input:inStatusCode: " + statusCode);
        NetworkTransactionState ccurrentState = getOrCreateRecord();
        // On later responses the record fetched above is set aside for a fresh one without the
        // pending transaction's data; onSaveData copies trace info into it.
        if (responseCount >= 1) {
            ccurrentState = new NetworkTransactionState();
            currentState = ccurrentState;
        }
        if (ccurrentState != null) {
            ccurrentState.setStatusCode(statusCode);
            ccurrentState.setResponseStartTime(System.currentTimeMillis());
        }
        String url = ccurrentState.getUrl();
        Logger.d(TAG, "url = " + url);
        // True only when the record already carries a non-empty URL.
        return !TextUtils.isEmpty(url);
    }

    @Override
    public void onStreamBytes(int bytes) {
        Logger.d(TAG, "input:streamBytes(int bytes): " + bytes);
        // Passes -1 as endTime, so onSaveData keeps the current time as the response end.
        onSaveData(bytes, -1);
    }

    @Override
    public void onOutHost(String host) {
        Logger.d(TAG, "input:outHost(String host): " + host);
    }

    // 补全当前网络请求数据并入库
    @Override
    public void onSaveData(int bytesReceived, long endTime) {
        Logger.d(TAG, "input inSaveData! byteReceived = " + bytesReceived+"; var2 = "+(endTime));
        // Does nothing until a record exists. Any exception inside is logged and swallowed, so
        // reading is never disturbed.
        try {
            if (currentState != null) {
                if (responseCount >= 1) {
                    // Only records after the first lack the pending transaction's data, so trace
                    // info is copied into them from the listener.
                    EventCache.copyTraceInfo(listener, currentState);
                }
                currentState.setResponseEndTime(System.currentTimeMillis());
                currentState.setBytesReceived(bytesReceived);
                // The counter is incremented before the check, so the first saved response gets
                // keepAlive 0 and every later one on this stream gets 1.
                responseCount++;
                //注意：keepAlive,等于keep一次，加1
                if (responseCount == 1) {
                    currentState.setKeepAlive(0);
                } else {
                    currentState.setKeepAlive(1);
                }
                //https请求的TCP耗时为0时，从TCP事件map里取
                int tcpTime = currentState.getTcpTime();
                // For HTTPS with no TCP time, the connect time is looked up by host plus the
                // listener's transaction thread id (the connecting thread's id).
                if (currentState.getPort() == 443 && tcpTime == 0) {
                    String host = currentState.getHost();
                    long hostThreadId = listener.getTransactionThreadId();
                    Logger.d(TAG, "根据host和threadId获取TCP，host = " + host + "; threadId = " + hostThreadId);
                    // For example, host "a.com" and thread id 42 give key "a.com42". A missing
                    // entry returns early, so this response is never stored.
                    HostRecord hostRecord = HostRecord.hostRecords.get(host + hostThreadId);
                    if (hostRecord == null) {
                        Logger.e(TAG, "no tcp event found in map!");
                        return;
                    }
                    // Marks the shared map entry as HTTPS before its connect time becomes this
                    // record's TCP time.
                    hostRecord.setHttps(true);
                    int connectTime = hostRecord.getConnectTime();
                    currentState.setTcpTime(connectTime);
                }
                //如果dnsTime小于0,从map里面取
                if (currentState.getDnsTime() < 0) {
                    Logger.e(TAG, "ok请求的dns时间在map里面取！");
                    String host = currentState.getHost();
                    // A host absent from the map leaves the negative DNS time unchanged.
                    if (EventCache.dnsTimeMap.containsKey(host)) {
                        int dnsTime = EventCache.dnsTimeMap.get(host);
                        currentState.setDnsTime(dnsTime);
                    }
                }

                // A positive endTime overrides the end time set above; onStreamBytes passes -1, so
                // on that path it never does.
                if (endTime > 0) {
                    updateRecordTime(endTime);
                }
                if (currentState != null) {
                    // Without a start timestamp the response is dropped rather than stored with a
                    // meaningless total.
                    if(currentState.getTimeStamp()==0){
                        Logger.e(TAG,"header里的起始时间为0 ！");
                        return;
                    }
                    // For example, end 1500 and timestamp 1000 give a total of 500; the long
                    // difference is cast to int.
                    int overTime = (int)(currentState.getResponseEndTime() - currentState.getTimeStamp());
                    currentState.setTotalTime(overTime);
                }
                Logger.d(TAG, responseCount + ":入库前网络数据如下：\n"+currentState.toString());
                String host = currentState.getHost();
                String path = currentState.getPath();
                if (host != null && path != null) {
                    // When either of host and path contains the other, the record is skipped, as
                    // the log message says for proxied traffic.
                    if (path.contains(host) || host.contains(path)) {
                        Logger.e(TAG, "设置代理，过滤掉这部分网络请求数据");
                        return;
                    }
                    // Paths longer than 500 characters are cut to their first 500 before storing.
                    int maxLength = 500;
                    if (path.length() > maxLength) {
                        path = path.substring(0, maxLength);
                        currentState.setPath(path);
                    }
                }
                // The record is wrapped and stored under the type "nt"; currentState still points
                // to it afterwards.
                TransactionState transactionState = new TransactionState(currentState);
                EventCache.insertEvent(transactionState,"nt");

            }

        } catch (Exception e) {
            Logger.e(TAG, "HttpResponseParsingInputStream error:", e);
        }


    }

    @Override
    public void setParser(StreamParser impl) {
        Logger.d(TAG, "input: setAStreamBufferFormat(AStreamBufferFormat impl)");
        parser = impl;
    }

    public boolean isDelegate(InputStream is) {
        // Identity comparison; only the wrapped stream object matches.
        if (delegate == is)
            return true;
        else
            return false;
    }

    @Override
    public void onStreamContent(String content) {
        Logger.d(TAG, "input:streamContent(String content): " + content);
        this.content = content;
    }

    @Override
    public void onContentType(String contentType) {
        Logger.d(TAG, "input:contentType(String contentType): " + contentType);
        NetworkTransactionState info = getOrCreateRecord();
        if (info != null) {
            Logger.d(TAG, "content-type found:" + contentType);
            // Parameters after the first semicolon are dropped, so "text/html; charset=utf-8"
            // becomes "text/html". With no semicolon, or one at index 0, the whole value is kept.
            int index = contentType.indexOf(";");
            if (index > 0 && index < contentType.length()) {
                info.setContentType(contentType.substring(0, index));
            } else {
                info.setContentType(contentType);
            }
        }

    }

    @Override
    public void onRandomId(String randomInt) {
        Logger.d(TAG, "input:setTyIdRandomInt(String randomInt): " + randomInt);
    }

    @Override
    public void onHttpLibType(String libType) {
        Logger.d(TAG, "input:setHttpLibType(String libType): " + libType);
    }

    @Override
    public int available() throws IOException {
        return delegate.available();
    }

    @Override
    public void close() {
        // 关闭输入流
        try {
            try {
                // finish runs before the delegate is closed, and its failures other than
                // ThreadDeath are only printed, so the delegate still gets closed. Delegate
                // failures are logged and rethrown through sneakyThrow, since close declares no
                // exceptions.
                parser.finish();
            } catch (ThreadDeath e) {
                throw e;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                delegate.close();
            } catch (IOException e) {
                Logger.e(TAG, "InputStream close IOException!!!", e);
                throw e;
            } catch (Exception e) {
                Logger.e(TAG, "InputStream close error!", e);
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public StreamParser getParser() {
        Logger.d(TAG, "input: setAStreamBufferFormat()");
        return parser;
    }

    @Override
    public StreamParser createParser() {
        Logger.d(TAG, "input:newStreamBuffer()");
        return new InputStreamParser(this);
    }

    @Override
    public String getRequestMethod() {
        String result = null;
        // Creates the record if needed, so calling this early binds the pending transaction.
        NetworkTransactionState info = getOrCreateRecord();
        if (info != null) {
            result = info.getRequestMethod();
        }
        Logger.d(TAG, "input:getRequestMethod(): " + result);
        return result;
    }

    @Override
    public void onMethodPath(String method, String urlPath) {
        Logger.d(TAG, "input:getMethodPath: " + method + "; " + urlPath);
    }

    @Override
    public void onHeaderParam(String headerName, String headerValue) {
        Logger.d(TAG, "input:headerParam(String key, String value)");
        NetworkTransactionState info = getOrCreateRecord();
        if (info != null && !TextUtils.isEmpty(headerName) && !TextUtils.isEmpty(headerValue)) {
            // Response headers are kept as attributes, not headers; an empty name or value is
            // dropped.
            info.addAttribute(headerName, headerValue);
        }
    }

    @Override
    public void mark(int readlimit) {
        delegate.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return delegate.markSupported();
    }

    @Override
    public int read() {
        try {
            int readByte;
            try {
                readByte = delegate.read();
            } catch (IOException e) {
                // 读取字节流异常时直接抛出
                throw e;
            }
            // Once the parser is NullStreamParser, parsing is skipped entirely; an end-of-stream
            // -1 reaches the parser like any other value.
            if (parser != NullStreamParser.instance) {
                try {
                    readByte(readByte);
                } catch (ThreadDeath e) {
                    throw e;
                } catch (Throwable t) {
                    parser = NullStreamParser.instance;
                    t.printStackTrace();
                }
            }
            return readByte;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public int read(byte[] buffer) {
        try {
            int numReadBytes;
            try {
                numReadBytes = delegate.read(buffer);
            } catch (IOException e) {
                throw e;
            }
            if (parser != NullStreamParser.instance) {
                // At end of stream numReadBytes is -1 and is still passed on as the length.
                safeCustomRead(buffer, 0, numReadBytes);
            }
            return numReadBytes;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        try {
            int numReadBytes;
            try {
                numReadBytes = delegate.read(buffer, byteOffset, byteCount);
            } catch (IOException e) {
                throw e;
            }
            if (parser != NullStreamParser.instance) {
                // Parses from byteOffset for exactly the number of bytes the delegate reported.
                safeCustomRead(buffer, byteOffset, numReadBytes);
            }
            return numReadBytes;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        // Mark and reset only move the delegate, so bytes read again after a reset go through the
        // parser a second time.
        delegate.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Skipped bytes bypass the parser entirely.
        return delegate.skip(byteCount);
    }

    // 不声明即抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable leave methods that declare none; the return
        // type only allows writing "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
