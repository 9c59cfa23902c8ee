/*
 * A PlainSocketImpl subclass that times each TCP connect and records port-443 connects into
 * HostRecord.hostRecords and SocketMonitorInstaller.threadNames, keyed by thread id. It wraps the
 * socket's streams in HttpRequestOutputStream and HttpResponseInputStream, passing itself as their
 * TransactionListener. Those wrappers can call getTransaction to build state from the fields set
 * by the last connect, queue it through onTransaction, and take it back with
 * getPendingTransaction. Checked IOExceptions are thrown on unchecked through rethrow, so the
 * overrides need no throws clause.
 */
package com.baidu.xray.agent.socket.impl;

import android.text.TextUtils;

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
import java.net.InetSocketAddress;
import java.net.PlainSocketImpl;
import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 
 * tcp->socket
 * 
 */

public final class TracingSocketImpl extends PlainSocketImpl implements
        TransactionListener {

    /**
     * First-in, first-out queue shared by onTransaction and getPendingTransaction; both lock on it
     * because LinkedList is not thread-safe.
     */
    public final Queue<NetworkTransactionState> transactions = new LinkedList<NetworkTransactionState>();

    public HttpRequestOutputStream outputStreamWrapper;

    public HttpResponseInputStream inputStreamWrapper;

    /**
     * Milliseconds taken by the last successful connect; stays 0 until one succeeds.
     */
    public int connectTime;

    /**
     * Set only by the InetAddress and SocketAddress connect overloads; connect(String, int) leaves
     * it unchanged.
     */
    public String remoteIp = "";

    public long threadId;

    public TracingSocketImpl() {
        super();
    }

    @Override
    public void onTransaction(NetworkTransactionState txState) {
        synchronized (this.transactions) {
            Logger.debug("创建transaction，add入队列...");
            transactions.add(txState);
        }
    }

    @Override
    public final void close() {
        try {
            super.close();
        } catch (IOException e) {
            Logger.error("PlainSocketImpl close IOException!!!", e);
            // The RuntimeException type argument lets the checked IOException leave a method that
            // declares none.
            throw TracingSocketImpl.<RuntimeException>rethrow(e);
        } catch (Exception e1) {
            Logger.error("PlainSocketImpl close error!!!", e1);
            // Any other exception is logged and thrown on unchanged.
            throw (e1);
        }
    }

    @Override
    public final void connect(String host, int port) {

        // Start time for the connect; if time1 is 1000 and super.connect returns at 1045,
        // connectTime becomes 45.
        Long time1 = System.currentTimeMillis();
        Logger.debug("connect1:" + time1);

        try {

            // Stored before connecting, so getTransactionThreadId names the caller even when the
            // connect fails.
            threadId = Thread.currentThread().getId();
            super.connect(host, port);
            connectTime = (int) (System.currentTimeMillis() - time1);

            // Only port 443 with a non-empty host is recorded; this overload never sets an ip, so
            // the record keeps "".
            if (port == 443 && !TextUtils.isEmpty(host)) {

                HostRecord hostRecord = new HostRecord();

                hostRecord.setHost(host);
                hostRecord.setPort(port);
                hostRecord.setConnectTime(connectTime);

                // The key is the host string followed by the thread id, so host h on thread 12
                // gives h + "12"; a later connect to the same host on the same thread replaces the
                // entry.
                HostRecord.hostRecords
                        .put(hostRecord.getHostAddress()
                                + Thread.currentThread().getId(), hostRecord);

                // Remembers the last port-443 host contacted by this thread.
                SocketMonitorInstaller.threadNames.put(Thread.currentThread()
                        .getId(), host);


            }
        } catch (IOException tcpException) {
            Logger.warn("TCP连接失败");
            // Logs the failure with the host and port as passed in, then throws the IOException on
            // unchecked.
            EventCache.recordError(host,
                    port,
                    "tcp connect error",
                    tcpException);
            throw TracingSocketImpl.<RuntimeException>rethrow(tcpException);
        } catch (Exception e) {
            // Other exceptions are printed and swallowed, so the caller sees the connect return
            // normally.
            e.printStackTrace();
        }
    }

    @Override
    public final void connect(InetAddress address, int port) {


        String ip = "";
        String host = "";

        Long time1 = System.currentTimeMillis();
        Logger.debug("connect2:" + time1);

        try {

            threadId = Thread.currentThread().getId();
            super.connect(address, port);
            connectTime = (int) (System.currentTimeMillis() - time1);

            // With a null address, host and ip stay "", and a port-443 record is keyed by "" plus
            // the thread id.
            if (address != null) {

                host = EventCache.extractHost(address);
                ip = EventCache.extractIp(address);
                Logger.debug("PlainSocketImpl:host = " + host + "\n ip = "
                        + ip);
                remoteIp = ip;
            }

            // Unlike connect(String, int), the record is made even when host is empty.
            if (port == 443) {
                
                HostRecord hostRecord = new HostRecord();

                hostRecord.setHost(host);
                hostRecord.setIp(ip);
                hostRecord.setPort(port);

                hostRecord.setConnectTime(connectTime);

                HostRecord.hostRecords
                        .put(hostRecord.getHostAddress()
                                + Thread.currentThread().getId(), hostRecord);


                SocketMonitorInstaller.threadNames.put(Thread.currentThread()
                        .getId(), host);

            }
        } catch (IOException tcpException) {
            Logger.warn("TCP连接失败");
            // host is still "" here, because it is filled in only after super.connect succeeds.
            EventCache.recordError((address == null ? host :
                            address.getHostName()),
                    port,
                    "tcp connect error",
                    tcpException);
            throw TracingSocketImpl.<RuntimeException>rethrow(tcpException);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void connect(SocketAddress address, int timeout) {

        String ip = "";
        String host = "";

        Long time1 = System.currentTimeMillis();
        Logger.debug("connect3:" + time1);

        try {

            threadId = Thread.currentThread().getId();
            super.connect(address, timeout);
            connectTime = (int) (System.currentTimeMillis() - time1);
            // Only an InetSocketAddress yields host and ip; other SocketAddress types leave both
            // empty.
            if (address != null && address instanceof InetSocketAddress) {
                host = EventCache
                        .extractHost((InetSocketAddress) (address));
                ip = EventCache
                        .extractIp((InetSocketAddress) (address));
                Logger.debug("PlainSocketImpl:host = " + host
                        + "\n ip = " + ip);
                remoteIp = ip;
            }


            // Reads the inherited SocketImpl port field, since this overload's second argument is
            // a timeout, not a port.
            if (port == 443) {
                HostRecord hostRecord = new HostRecord();

                hostRecord.setHost(host);
                hostRecord.setIp(ip);
                hostRecord.setPort(port);

                hostRecord.setConnectTime(connectTime);
                HostRecord.hostRecords
                        .put(hostRecord.getHostAddress()
                                + Thread.currentThread().getId(), hostRecord);
                SocketMonitorInstaller.threadNames.put(Thread.currentThread()
                        .getId(), host);
            }
        } catch (IOException tcpException) {
            Logger.warn("TCP连接失败");
            // Names the failed host from the socket's own address when it has one, otherwise from
            // the requested InetSocketAddress; the port reported is the socket's field.
            InetAddress inetAddress = this.getInetAddress();
            if (inetAddress == null) {
                if (address instanceof InetSocketAddress) {
                    host = ((InetSocketAddress) address).getHostName();
                }
            } else {
                host = inetAddress.getHostName();
            }
            EventCache.recordError(host, this.getPort(),
                    "tcp connect error", tcpException);

            throw TracingSocketImpl.<RuntimeException>rethrow(tcpException);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public NetworkTransactionState getTransaction() {
        // Builds a fresh state on every call from the fields the last connect set; nothing here is
        // queued.
        NetworkTransactionState txState = new NetworkTransactionState();

        txState.setIp((remoteIp != null) ? remoteIp : "");
        txState.setPort(this.port);

        Logger.debug("OutputStream->createTransaction:ip = " + remoteIp
                + ", port = " + port);
        txState.setScheme((this.port == 443) ? "https://" : "http://");
        txState.setTcpTime(connectTime);
        return txState;
    }

    @Override
    public NetworkTransactionState getPendingTransaction() {
        // Returns null when nothing is queued.
        synchronized (this.transactions) {
            Logger.debug("获取transaction，poll出队列...");
            return this.transactions.poll();
        }
    }

    @Override
    public long getTransactionThreadId() {
        // The id of the thread that last called connect.
        return threadId;
    }

    @Override
    public final InputStream getInputStream() {
        Logger.debug("XrayPlainSocketImpl->new InputStream here");
        try {
            // Each call makes a new wrapper and replaces the field; a null stream is passed
            // through unwrapped.
            InputStream inputStream = super.getInputStream();
            if (inputStream == null) {
                return null;
            }
            inputStreamWrapper = new HttpResponseInputStream(this,
                    inputStream);
            return inputStreamWrapper;
        } catch (Exception e) {
            Logger.error("getInputStream error:", e);
        }

        try {
            return super.getInputStream();
        } catch (IOException e) {
            throw TracingSocketImpl.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public final Object getOption(int optID) {
        try {
            return super.getOption(optID);
        } catch (IOException e) {
            throw TracingSocketImpl.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public final OutputStream getOutputStream() {
        Logger.debug("XrayPlainSocketImpl->new OutputStream here");
        try {
            // Same wrapping and fallback as getInputStream, for the request side.
            OutputStream outstream = super.getOutputStream();
            if (outstream == null) {
                return null;
            }
            outputStreamWrapper = new HttpRequestOutputStream(this,
                    outstream);
            return outputStreamWrapper;
        } catch (Exception e) {
            Logger.error("getOutputStream error:", e);
        }

        try {
            return super.getOutputStream();
        } catch (IOException e) {
            throw TracingSocketImpl.<RuntimeException>rethrow(e);
        }
    }

    @Override
    public final void setOption(int optID, Object value) {
        // Like getOption, only turns the checked IOException into an undeclared throw.
        try {
            super.setOption(optID, value);
        } catch (IOException e) {
            throw TracingSocketImpl.<RuntimeException>rethrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original Throwable leaves unchanged; the
        // RuntimeException return type lets callers write throw rethrow(e) and satisfy the
        // compiler.
        throw (T) thrown;
    }

}
