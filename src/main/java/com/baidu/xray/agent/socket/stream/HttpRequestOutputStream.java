/*
 * Wraps an OutputStream so that each written byte goes first to the delegate and then to a
 * StreamParser, which calls back into this object's HttpStreamListener methods as it recognizes
 * parts of the outgoing request. The callbacks fill one NetworkTransactionState. It is fetched
 * lazily from the TransactionListener and cached in currentState until onStreamBytes (or
 * onSaveData) records the sent byte count and end time and clears it, so the next request gets a
 * fresh record. onMethodPath hands the record to the listener through onTransaction. Parser
 * failures swap in NullStreamParser, while writes to the delegate go on.
 */
package com.baidu.xray.agent.socket.stream;

import android.text.TextUtils;

import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.socket.NetworkTransactionState;
import com.baidu.xray.agent.socket.TransactionListener;
import com.baidu.xray.agent.socket.parser.HttpStreamListener;
import com.baidu.xray.agent.socket.parser.NullStreamParser;
import com.baidu.xray.agent.socket.parser.OutputStreamParser;
import com.baidu.xray.agent.socket.parser.StreamParser;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream wrapper that parses the request.
 */
public class HttpRequestOutputStream extends OutputStream implements HttpStreamListener {

    private static final String TAG = "XRAY-NET";
    /**
     * Source of records through getTransaction and receiver of onTransaction; the constructor
     * rejects null.
     */
    public TransactionListener listener;
    public OutputStream outputDelegate;
    /**
     * Replaced by NullStreamParser after a parse failure, or by whatever the parser installs
     * through setParser.
     */
    public StreamParser parser;
    /**
     * Record for the request in progress; null between requests, set by getOrCreateRecord and
     * cleared by onStreamBytes.
     */
    public NetworkTransactionState currentState;

    public HttpRequestOutputStream(TransactionListener listener, OutputStream out) {
        if (listener == null) {
            throw new NullPointerException("socket was null");
        }

        if (out == null) {
            throw new NullPointerException("output stream was null");
        }

        this.listener = listener;
        outputDelegate = out;

        // createParser hands this object to a new OutputStreamParser; listener and delegate are
        // already assigned at this point.
        parser = createParser();

        if (parser == null) {
            throw new NullPointerException("parser was null");
        }

    }

    /**
     * A null from the listener raises an Error instead of being returned, so callers never receive
     * null from here.
     */
    private NetworkTransactionState getOrCreateRecord() {

        if (currentState == null) {
            currentState = listener.getTransaction();
        }
        if (currentState == null) {
            throw new Error("Not null assertion failed");
        }
        return currentState;
    }

    /**
     * ThreadDeath is rethrown so thread stopping still works; any other Throwable downgrades the
     * parser to NullStreamParser for the rest of the stream, unless setParser installs another,
     * and the write itself is unaffected.
     */
    private void safeCustomWrite(byte[] buffer, int offset, int length) {
        Logger.d(TAG, "output:streamCustomWrite");
        try {
            customWrite(buffer, offset, length);
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable t) {
            // 严重内部异常时 执行该 parser 为空解析器不读流
            parser = NullStreamParser.instance;
            t.printStackTrace();
        }

    }

    private void customWrite(byte[] buffer, int byteOffset, int byteCount) {
        Logger.d(TAG, "output:customWrite");
        parser.parseBytes(buffer, byteOffset, byteCount);
    }

    @Override
    public boolean onStatusCode(int statusCode) {
        Logger.d(TAG, "output:inStatusCode: " + statusCode);
        // Status lines are of no interest on the request side, so this returns true for every
        // code.
        return true;
    }

    @Override
    public void onStreamBytes(int bytes) {
        Logger.d(TAG, "output:streamBytes(int bytes): " + bytes);
        // The record is detached before it is updated, so the next callback needing one asks the
        // listener again; with no request in progress nothing is recorded.
        NetworkTransactionState info = currentState;
        currentState = null;
        if (info != null) {
            info.setBytesSent(bytes);
            info.setRequestEndTime(System.currentTimeMillis());
        }
    }

    @Override
    public void onOutHost(String host) {
        Logger.d(TAG, "output:outHost(String host): " + host);
        NetworkTransactionState info = getOrCreateRecord();
        if (info != null) {
            info.setHost(host);
        }
    }

    @Override
    public void onSaveData(int bytesReceived, long endTime) {
        Logger.d(TAG, "output:inSaveData");
        // The endTime argument is not used; onStreamBytes stamps the current time as the request
        // end.
        onStreamBytes(bytesReceived);
    }

    @Override
    public void setParser(StreamParser impl) {
        Logger.d(TAG, "output:setAStreamBufferFormat");
        parser = impl;
    }

    public boolean isDelegate(OutputStream out) {
        // Identity comparison, so this is true only for the very stream object wrapped, not for an
        // equal one.
        if (outputDelegate == out)
            return true;
        else
            return false;
    }

    @Override
    public void onStreamContent(String content) {
        Logger.d(TAG, "output:streamContent(String content)" + content);
    }

    @Override
    public void onContentType(String contentType) {
        Logger.d(TAG, "output:contentType(String contentType): " + contentType);
    }

    @Override
    public void onRandomId(String randomInt) {
        Logger.d(TAG, "output:setTyIdRandomInt: " + randomInt);
        NetworkTransactionState info = getOrCreateRecord();
        // A null id is ignored rather than overwriting an existing trace id.
        if (info != null && randomInt != null) {
                info.setTraceId(randomInt);
        }
    }

    @Override
    public void onHttpLibType(String libType) {
        Logger.d(TAG, "output:setHttpLibType(String libType): " + libType);
        NetworkTransactionState info = getOrCreateRecord();
        if (info == null || null == info) {
            return;
        }
        try {
            // Expects exactly three semicolon-separated fields: library name, timestamp and DNS
            // time. For example, "OkHttp;1000;25" sets func name OkHttp, timestamp 1000 and DNS
            // time -1, because the upper-cased name equals OKHTTP. The response side then looks
            // that host up in EventCache.dnsTimeMap. Any other field count is skipped, and bad
            // numbers are logged before anything is set.
            String[] values = libType.split(";");
            if (values != null && values.length == 3) {
                String httpLibType = values[0];
                long timeStamp = Long.parseLong(values[1]);
                int dnsTime = Integer.parseInt(values[2]);
                info.setFuncName(httpLibType);
                info.setTimeStamp(timeStamp);
                if(httpLibType.toUpperCase().equals("OKHTTP")){
                    info.setDnsTime(-1);
                }else{
                    info.setDnsTime(dnsTime);
                }
            }
        } catch (Exception e) {
            Logger.logException("parse httplibtype error:", e);
        }
        return;
    }

    @Override
    public void close() throws IOException {
        // 关闭输出流
        try {
            // Only the delegate is closed; the parser is not finished here. Failures are logged
            // and rethrown unchanged.
            outputDelegate.close();
        } catch (IOException e) {
            Logger.e(TAG, "OutputStream close IOException!!!", e);
            throw e;
        } catch (Exception e) {
            Logger.e(TAG, "OutputStream close error!!!", e);
            throw e;
        }
    }

    @Override
    public StreamParser getParser() {
        Logger.d(TAG, "output:getAStreamBufferFormat");
        return parser;
    }

    @Override
    public StreamParser createParser() {
        Logger.d(TAG, "output:newStreamBuffer");
        return new OutputStreamParser(this);
    }

    @Override
    public void flush() throws IOException {
        try {
            outputDelegate.flush();
        } catch (IOException e) {
            Logger.e(TAG, "OutputStream flush IOException!!!", e);
            throw e;
        } catch (Exception e) {
            Logger.e(TAG, "OutputStream flush error!!!", e);
            throw e;
        }
    }

    @Override
    public String getRequestMethod() {
        String result = null;
        Logger.d(TAG, "***********output:getRequestMethod()");
        // Binds a record if none is cached, so this has the same side effect as the other
        // callbacks.
        NetworkTransactionState info = getOrCreateRecord();
        if (info != null) {
            result = info.getRequestMethod();
        }
        return result;
    }

    @Override
    public void onMethodPath(String method, String urlPath) {
        Logger.d(TAG, "output:getMethodPath: " + method + "；" + " path = " + urlPath);
        NetworkTransactionState info = getOrCreateRecord();

        info.setRequestMethod(method);
        info.setPath(urlPath);

        // The listener gets the record once method and path are set; later host, header and
        // trace-id updates go to the same object until onStreamBytes clears currentState.
        listener.onTransaction(info);
    }

    @Override
    public void onHeaderParam(String headerName, String headerValue) {
        Logger.d(TAG, "output:headerParam(String key, String value): " + headerName);
        NetworkTransactionState info = getOrCreateRecord();
        // Headers with an empty name or value are dropped; TextUtils.isEmpty treats null as empty
        // too.
        if (info != null && !TextUtils.isEmpty(headerName) && !TextUtils.isEmpty(headerValue)) {
            info.addHeader(headerName, headerValue);
        }
    }

    @Override
    public void write(int oneByte) {
        try {
            // The delegate write happens before parsing, so a parse failure never blocks it. The
            // outer catch passes on delegate failures, including a checked IOException, through
            // sneakyThrow although this method declares none.
            outputDelegate.write(oneByte);
            try {
                parser.parseByte(oneByte);
            } catch (ThreadDeath e) {
                throw e;
            } catch (Throwable t) {
                parser = NullStreamParser.instance;
                t.printStackTrace();
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        // The delegate sees the buffer first, null or not; parsing is skipped only for a null
        // buffer.
        outputDelegate.write(buffer);
        if (buffer != null) {
            int offset = 0;
            int byteCount = buffer.length;
            safeCustomWrite(buffer, offset, byteCount);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int byteCount) throws IOException {
        // The same offset and count are parsed as were written, so the parser sees exactly the
        // bytes the delegate received.
        outputDelegate.write(buffer, offset, byteCount);
        if (buffer != null) {
            safeCustomWrite(buffer, offset, byteCount);
        }
    }

    // 不声明即抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to an inferred type lets a checked Throwable escape a method that
        // declares none; nothing is ever returned, and the return type only allows writing "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
