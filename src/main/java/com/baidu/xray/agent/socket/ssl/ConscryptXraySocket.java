/*
 * Wraps the Conscrypt OpenSSL socket so that each connection's traffic can be measured.
 * getInputStream and getOutputStream return HttpResponseInputStream and HttpRequestOutputStream
 * wrappers, each built with this socket. startHandshake records the calling thread id, the
 * handshake duration and a host name. getTransaction later combines those with the HostRecord
 * entry for that host and thread, plus the port, to build a NetworkTransactionState. Finished
 * states are added to statsQueue by onTransaction and taken out one at a time by
 * getPendingTransaction; both lock the queue, so producers and consumers on different threads
 * share one FIFO.
 */
package com.baidu.xray.agent.socket.ssl;

import com.android.org.conscrypt.OpenSSLSocketImpl;
import com.android.org.conscrypt.SSLParametersImpl;
import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.socket.NetworkTransactionState;
import com.baidu.xray.agent.socket.SocketMonitorInstaller;
import com.baidu.xray.agent.socket.TransactionListener;
import com.baidu.xray.agent.socket.impl.HostRecord;
import com.baidu.xray.agent.socket.stream.HttpRequestOutputStream;
import com.baidu.xray.agent.socket.stream.HttpResponseInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 对系统中原有的SSl socket的重新封装
 */
public class ConscryptXraySocket extends OpenSSLSocketImpl implements
        TransactionListener {
    /**
     * 用于存放事物状态的队列
     */
    public final Queue<NetworkTransactionState> statsQueue = new LinkedList<NetworkTransactionState>();
    /**
     * 该socket对应的inputStream的引用
     */
    public HttpResponseInputStream inputStreamWrapper;
    /**
     * 该socket对应的outputStream的引用
     */
    public HttpRequestOutputStream outputStreamWrapper;

    /**
     * 用来存放线程的id
     */
    public long threadId;

    /**
     * 保存当前socket的域名，优先取SocketMonitorInstaller中按线程id记录的目标地址，
     * 取不到时通过getInetAddress().getHostName()获取。
     */
    public String hostName = null;

    /**
     * 记录该次socket的ssl所进行的时间
     */
    public int sslHandshakeTime;

    /**
     * 分别对源OpenSSLSocketImpl的五个构造函数进行重写
     */
    public ConscryptXraySocket(String host, int port, InetAddress clientAddress,
                               int clientPort, SSLParametersImpl sslParameters) throws IOException {
        super(host, port, clientAddress, clientPort, sslParameters);
    }

    public ConscryptXraySocket(SSLParametersImpl sslParameters) throws IOException {
        super(sslParameters);
    }

    public ConscryptXraySocket(InetAddress address, int port,
                               InetAddress clientAddress, int clientPort, SSLParametersImpl sslParameters)
            throws IOException {
        super(address, port, clientAddress, clientPort, sslParameters);
    }

    public ConscryptXraySocket(InetAddress address, int port, SSLParametersImpl sslParameters)
            throws IOException {
        super(address, port, sslParameters);
    }

    public ConscryptXraySocket(String host, int port, SSLParametersImpl sslParameters)
            throws IOException, UnknownHostException {
        super(host, port, sslParameters);
    }

    /**
     * 实现TransactionListener的接口,存放事物状态信息
     */
    @Override
    public void onTransaction(NetworkTransactionState transactionState) {
        // LinkedList is not thread-safe, so every access to statsQueue locks on the queue itself;
        // getPendingTransaction uses the same lock.
        synchronized (statsQueue) {
            statsQueue.add(transactionState);
        }
    }

    /**
     * 调用原OpenSSLSocketImpl的方法
     */
    @Override
    public void close() throws IOException {
        super.close();
    }

    /**
     * 实现TransactionListener的接口，获取事物状态信息
     */
    @Override
    public NetworkTransactionState getTransaction() {
        NetworkTransactionState networkStats = new NetworkTransactionState();
        HostRecord record = null;
        // A null or empty host skips both setHost and the record lookup, so TCP time and IP keep
        // whatever defaults NetworkTransactionState has. Before a successful handshake, hostName
        // is null unless it was assigned from outside.
        if (hostName != null && hostName.length() > 0) {
            networkStats.setHost(hostName);
            // The HostRecord key is the host name with the thread id appended as text; for
            // example, "api.host" and thread 12 give "api.host12". A record is found only if it
            // was stored under that same host and thread.
            record = HostRecord.hostRecords.get(hostName + threadId);
        }

        if (record != null) {
            networkStats.setTcpTime(record.getConnectTime());
            networkStats.setIp(record.getIp());
        }
        int port = getPort();
        networkStats.setPort(port);
        if (port == 443) {
            networkStats.setScheme("https://");
        } else {
            networkStats.setScheme("http://");
        }

        // This is 0 until a handshake has completed successfully, and each later successful
        // handshake overwrites it.
        networkStats.setSslTime(sslHandshakeTime);

        return networkStats;

    }

    /**
     * 取出并移除队列头部的事务状态，队列为空时返回null
     */
    @Override
    public NetworkTransactionState getPendingTransaction() {
        synchronized (statsQueue) {
            // poll takes states in the order onTransaction added them and returns null on an empty
            // queue.
            NetworkTransactionState ts = statsQueue.poll();
            return ts;
        }
    }

    /**
     * 获得当前进行事务的线程Id
     */
    @Override
    public long getTransactionThreadId() {
        // The thread id recorded in startHandshake; it is 0 if no handshake has run yet.
        return threadId;
    }

    /**
     * 返回重写后的InputStream
     */
    @Override
    public InputStream getInputStream() throws IOException {

        // A null stream from the parent is passed through unwrapped. Otherwise each call builds a
        // fresh wrapper and replaces inputStreamWrapper, so the field holds only the most recently
        // returned stream.
        InputStream in = super.getInputStream();
        if (in == null) {
            return null;
        }
        Logger.debug("XrayOpenSSLSocketImpl->new InputStream");
        inputStreamWrapper = new HttpResponseInputStream(this, in);
        return inputStreamWrapper;
    }

    /**
     * 返回重写后的OutputStream
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        // Same pattern as getInputStream: null passes through, and each call replaces
        // outputStreamWrapper with a new wrapper.
        OutputStream out = super.getOutputStream();
        if (out == null) {
            return null;
        }
        Logger.debug("get OutputStream in open SSL socket impl");
        Logger.debug("XrayOpenSSLSocketImpl->new OutputStream");
        outputStreamWrapper = new HttpRequestOutputStream(this, out);
        return outputStreamWrapper;
    }

    /**
     * ------------------- 直接调用原OpenSSLSocketImpl 的方法 -----------------
     */
    @Override
    public int getSoTimeout() throws SocketException {
        return super.getSoTimeout();
    }

    /**
     * Times the parent handshake in wall-clock milliseconds and is synchronized so that two
     * handshakes cannot interleave their writes to threadId and sslHandshakeTime. For example, a
     * start at 1000 and an end at 1085 store 85.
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
            Logger.debug("XrayOpenSSLSocketImpl ssl time：" + sslHandshakeTime);

            // hostName is filled only while it is still null. The name that SocketMonitorInstaller
            // stored for the current thread comes first, and it is removed from the map so it is
            // used only once.
            if (hostName == null) {
                hostName = SocketMonitorInstaller.threadNames
                        .remove(Thread.currentThread().getId());
            }
            if (hostName == null) {
                InetAddress address = this.getInetAddress();
                if (address != null) {
                    // InetAddress.getHostName may perform a reverse DNS lookup when the address
                    // was created without a name.
                    hostName = address.getHostName();
                }
            }
        } catch (IOException e) {
            // The error path works on a local variable, so the hostName field stays unchanged. The
            // error is always reported with port 443, whatever getPort returns.
            String hostName = SocketMonitorInstaller.threadNames
                    .remove(Thread.currentThread().getId());
            if (hostName == null) {
                InetAddress address = this.getInetAddress();
                if (address != null)
                    hostName = address.getHostName();
            }
            EventCache.recordError(hostName, 443, "SSL startHandshake error",
                    e);
            // The failure is recorded first and then rethrown, so callers still see the handshake
            // fail.
            throw e;

        } catch (Exception e) {
            // Any other exception is printed and rethrown unchanged.
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void handshakeCompleted() {

        // The parent's completion handling runs before the timestamp is logged.
        super.handshakeCompleted();
        Logger.debug("XrayOpenSSLSocketImpl 结束握手的时间是："
                + System.currentTimeMillis());
    }

    @Override
    public void setSoTimeout(int arg0) throws SocketException {
        super.setSoTimeout(arg0);
    }
}
