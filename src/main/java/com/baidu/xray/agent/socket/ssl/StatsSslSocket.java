/*
 * Extends the platform OpenSSL socket wrapper to collect per-connection statistics for monitoring.
 * startHandshake stores the handshaking thread's id, adds the handshake duration to sslTimeMillis
 * and fills in the host name. getInputStream and getOutputStream wrap the real streams in
 * HttpResponseInputStream and HttpRequestOutputStream, passing this socket as their
 * TransactionListener. getTransaction builds a NetworkTransactionState from the host, a HostRecord
 * lookup, the port and the SSL time, so it has host and TCP data only after a successful
 * startHandshake. onTransaction queues finished states and getPendingTransaction removes them in
 * FIFO order, and both lock the same queue.
 */
package com.baidu.xray.agent.socket.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.harmony.xnet.provider.jsse.OpenSSLSocketImplWrapper;
import org.apache.harmony.xnet.provider.jsse.SSLParametersImpl;

import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.socket.NetworkTransactionState;
import com.baidu.xray.agent.socket.SocketMonitorInstaller;
import com.baidu.xray.agent.socket.TransactionListener;
import com.baidu.xray.agent.socket.impl.HostRecord;
import com.baidu.xray.agent.socket.stream.HttpRequestOutputStream;
import com.baidu.xray.agent.socket.stream.HttpResponseInputStream;

public class StatsSslSocket extends OpenSSLSocketImplWrapper
        implements TransactionListener {
    /**
     * Stays null until a successful startHandshake sets it; while it is null, getTransaction
     * leaves host, IP and TCP time unset.
     */
    public String host = null;
    /**
     * Running total in milliseconds over every handshake on this socket, not just the last one.
     */
    public int    sslTimeMillis   = 0;
    public long   threadId;
    /**
     * FIFO of finished transaction states; every access locks the queue itself.
     */
    public final Queue<NetworkTransactionState> pendingStats   = 
            new LinkedList<NetworkTransactionState>();
    /**
     * Holds only the stream from the most recent getInputStream or getOutputStream call; each call
     * replaces it.
     */
    public HttpResponseInputStream trackedInputStream;
    public HttpRequestOutputStream trackedOutputStream;

    public StatsSslSocket(final Socket sock, final String host,
            final int port, final boolean autoClose,
            final SSLParametersImpl sslParameters) {
        super(sock, host, port, autoClose, sslParameters);
    }

    @Override
    public void onTransaction(final NetworkTransactionState transactionState) {
        synchronized (pendingStats) {
            pendingStats.add(transactionState);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } catch (final IOException e) {
            // The exception is logged and rethrown unchanged, so callers see the same failure as
            // without the wrapper.
            Logger.error("XrayOpenSSLSocketImplWrapperOld close IOException!!!",
                    e);
            throw e;
        } catch (final Exception e) {
            Logger.error("XrayOpenSSLSocketImplWrapperOld close error!", e);
            throw e;
        }
    }

    @Override
    public NetworkTransactionState getTransaction() {
        final NetworkTransactionState networkTransactionState = new NetworkTransactionState();
        HostRecord record = null;
        Logger.debug("create connection stats");
        if (host != null && host.length() > 0) {
            networkTransactionState.setHost(host);
            // The key joins the host and the thread id, e.g. "example.com" on thread 42 gives
            // "example.com42", so a record is found only under the thread that ran the handshake.
            final String dnsKey = host + threadId;
            record = HostRecord.hostRecords.get(dnsKey);
        }
        if (record != null) {
            networkTransactionState
                    .setTcpTime(record.getConnectTime());
            networkTransactionState.setIp(record.getIp());
        }
        final int port = getPort();
        networkTransactionState.setPort(port);
        if (port == 443) {
            networkTransactionState.setScheme("https://");
        } else {
            networkTransactionState.setScheme("http://");
        }
        networkTransactionState.setSslTime(sslTimeMillis);
        return networkTransactionState;
    }

    @Override
    public NetworkTransactionState getPendingTransaction() {
        synchronized (pendingStats) {
            // poll returns null when nothing is pending.
            return pendingStats.poll();
        }
    }

    @Override
    public long getTransactionThreadId() {
        // The handshake thread id, so callers get 0 until startHandshake has run.
        return threadId;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        final InputStream wrapped = super.getInputStream();
        // A null stream is passed through unwrapped, and the tracked field keeps its previous
        // value.
        if (wrapped == null) {
            return null;
        }
        Logger.debug("XrayOpenSSLSocketImplWrapperOld->new InputStream here");
        trackedInputStream = new HttpResponseInputStream(this, wrapped);
        return trackedInputStream;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        final OutputStream wrapped = super.getOutputStream();
        if (wrapped == null) {
            return null;
        }
        Logger.debug("XrayOpenSSLSocketImplWrapperOld->new OutputStream here");
        trackedOutputStream = new HttpRequestOutputStream(this, wrapped);
        return trackedOutputStream;

    }

    @Override
    public void handshakeCompleted() {
        super.handshakeCompleted();
        // This end time is only logged; sslTimeMillis is updated in startHandshake instead.
        final long sslEndTime = System.currentTimeMillis();
        Logger.debug("XrayOpenSSLSocketImplWrapper 结束握手的时间是：" + sslEndTime);
    }

    @Override
    public synchronized void startHandshake() throws IOException {
        try {
            /**
             * 当执行ssl握手时，保存当前的线程ID并记录时间。
             * sslsocket每次startHandshake，都会增加ssl时间
             */
            threadId = Thread.currentThread().getId();
            final long start = System.currentTimeMillis();
            super.startHandshake();
            // For example, start 1000 and end 1250 give an increase of 250 ms, and a second
            // handshake on the same socket adds its own time on top.
            final int increase = (int) (System.currentTimeMillis() - start);
            sslTimeMillis += increase;
            Logger.debug("XrayOpenSSLSocketImplWrapper ssl time："
                    + sslTimeMillis + "; increase:" + increase);
            // The host is taken first from this thread's threadNames entry, which is removed so it
            // is used only once; getHostName is the fallback and may do a reverse DNS lookup.
            if (host == null) {
                host = SocketMonitorInstaller.threadNames.remove(Thread
                        .currentThread().getId());
            }
            if (host == null) {
                final InetAddress inetAddress = getInetAddress();
                if (inetAddress != null) {
                    host = inetAddress.getHostName();
                }
            }

        } catch (final IOException e) {
            // On a failed handshake the host is resolved the same way and the error is recorded
            // with port 443 whatever the actual port, then rethrown.
            String hostStr = SocketMonitorInstaller.threadNames.remove(Thread
                    .currentThread().getId());
            if (hostStr == null) {
                final InetAddress inetAddress = getInetAddress();
                if (inetAddress != null) {
                    hostStr = inetAddress.getHostName();
                }
            }
            EventCache.recordError(hostStr, 443, "SSL startHandshake error", e);
            throw e;
        } catch (final Exception e) {
            // Non-IO exceptions are printed and passed on to the caller.
            e.printStackTrace();
            throw e;
        }
    }
}
