/*
 * Wraps the Harmony OpenSSL socket so that reads and writes pass through HttpResponseInputStream
 * and HttpRequestOutputStream, each built with this socket. Unlike the Conscrypt-based classes, it
 * keeps no transaction queue and builds no state: onTransaction ignores its argument, and
 * getTransaction and getPendingTransaction return null. startHandshake still records the thread id
 * and handshake duration and clears the current thread's host entry in
 * SocketMonitorInstaller.threadNames. On an I/O failure, it reports the error to EventCache and
 * rethrows it.
 */
package com.baidu.xray.agent.socket.ssl;

import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.socket.NetworkTransactionState;
import com.baidu.xray.agent.socket.SocketMonitorInstaller;
import com.baidu.xray.agent.socket.TransactionListener;
import com.baidu.xray.agent.socket.stream.HttpRequestOutputStream;
import com.baidu.xray.agent.socket.stream.HttpResponseInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.harmony.xnet.provider.jsse.OpenSSLSocketImpl;
import org.apache.harmony.xnet.provider.jsse.SSLParametersImpl;

public class HarmonyXraySocket extends OpenSSLSocketImpl implements
        TransactionListener {

    public HttpResponseInputStream inputStreamWrapper;
    public HttpRequestOutputStream outputStreamWrapper;
    /**
     * Holds the milliseconds of the last successful handshake. Each success overwrites it rather
     * than adding to it.
     */
    public int sslHandshakeTime;
    /**
     * Stays 0 until startHandshake has run on some thread.
     */
    public long threadId;

    public HarmonyXraySocket(String host, int port, SSLParametersImpl sslParameters)
            throws IOException,
            UnknownHostException {
        super(host, port, sslParameters);
    }

    public HarmonyXraySocket(String host, int port, InetAddress clientAddress,
                             int clientPort, SSLParametersImpl sslParameters) throws IOException {
        super(host, port, clientAddress, clientPort, sslParameters);

    }

    public HarmonyXraySocket(InetAddress address, int port,
                             InetAddress clientAddress, int clientPort, SSLParametersImpl sslParameters)
            throws IOException {
        super(address, port, clientAddress, clientPort, sslParameters);
    }

    public HarmonyXraySocket(InetAddress address, int port, SSLParametersImpl sslParameters)
            throws IOException {
        super(address, port, sslParameters);
    }

    public HarmonyXraySocket(SSLParametersImpl sslParameters) throws IOException {
        super(sslParameters);
    }

    /**
     * Incoming states are discarded, which matches getPendingTransaction always returning null.
     */
    @Override
    public void onTransaction(NetworkTransactionState transactionState) {

    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        InputStream in = super.getInputStream();
        if (in == null) {
            return null;
        }
        Logger.debug("get InputStream in open SSL socket impl Old");
        Logger.debug("XrayOpenSSLSocketImplOld->new InputStream");
        // Each call creates a new wrapper and replaces the field, so only the latest stream is
        // referenced.
        inputStreamWrapper = new HttpResponseInputStream(this, in);
        return inputStreamWrapper;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        OutputStream out = super.getOutputStream();
        if (out == null) {
            return null;
        }
        Logger.debug("XrayOpenSSLSocketImplOld->new OutputStream");
        outputStreamWrapper = new HttpRequestOutputStream(this, out);
        return outputStreamWrapper;
    }

    /**
     * 该实现不记录事务状态，始终返回null
     */
    @Override
    public NetworkTransactionState getTransaction() {
        return null;
    }

    @Override
    public NetworkTransactionState getPendingTransaction() {
        // With no queue, callers that poll for pending work here always get null.
        return null;
    }

    @Override
    public long getTransactionThreadId() {
        return threadId;
    }

    @Override
    public int getSoTimeout() throws SocketException {
        return super.getSoTimeout();
    }

    @Override
    public void handshakeCompleted() {
        super.handshakeCompleted();
        Logger.debug("XrayOpenSSLSocketImplOld 结束握手的时间是："
                + System.currentTimeMillis());
    }

    @Override
    public void setSoTimeout(int arg0) throws SocketException {
        super.setSoTimeout(arg0);
    }

    /**
     * Synchronized so that concurrent handshakes cannot mix their thread id and timing values.
     */
    @Override
    public synchronized void startHandshake() throws IOException {
        // 开始握手
        try {
            // 记录线程
            threadId = Thread.currentThread().getId();
            long sslTime = System.currentTimeMillis();
            super.startHandshake();
            // 记录握手所耗费的时间
            sslHandshakeTime = (int) (System.currentTimeMillis() - sslTime);
            Logger.debug("XrayOpenSSLSocketImplOld ssl time：" + sslHandshakeTime);

            // The thread's host entry is removed even though this class does not keep the name, so
            // the entry does not stay behind for a later socket opened on the same thread.
            SocketMonitorInstaller.threadNames
                    .remove(Thread.currentThread().getId());
        } catch (IOException e) {
            String hostName = SocketMonitorInstaller.threadNames
                    .remove(Thread.currentThread().getId());
            // If no name was stored for this thread, the parent's getHostname supplies one for the
            // error report.
            hostName = (hostName != null) ? hostName : getHostname();
            EventCache.recordError(hostName, 443,
                    "SSL startHandshake error", e);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // The checked IOException is handled above, so an exception reaching this branch is
            // rethrown as unchecked after its stack trace is printed.
            throw (RuntimeException) e;
        }
    }

}
