/*
 * Wraps Conscrypt's OpenSSLSocketImplWrapper, which layers SSL over an existing Socket, with the
 * same monitoring as ConscryptXraySocket. Both streams are replaced by wrappers that receive this
 * socket. onTransaction and getPendingTransaction share statsQueue under its own lock.
 * getTransaction builds host, IP, TCP time, port, scheme and SSL time from the fields that
 * startHandshake sets. Unlike ConscryptXraySocket, successive handshakes add to sslHandshakeTime,
 * and close logs failures before rethrowing them.
 */
package com.baidu.xray.agent.socket.ssl;

import com.android.org.conscrypt.OpenSSLSocketImplWrapper;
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
import java.net.Socket;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 对OpenSSLSocketImplWrapper的封装
 */
public class XraySocketWrapper extends OpenSSLSocketImplWrapper implements
        TransactionListener {
    /**
     * This FIFO of finished transaction states is filled by onTransaction and drained by
     * getPendingTransaction, and always accessed under its own lock.
     */
    public final Queue<NetworkTransactionState> statsQueue = new LinkedList<NetworkTransactionState>();
    public HttpResponseInputStream inputStreamWrapper;
    public HttpRequestOutputStream outputStreamWrapper;
    /**
     * Set at the start of every startHandshake call. It is also part of the HostRecord lookup key
     * in getTransaction.
     */
    public long threadId;
    /**
     * 记录该次socket的ssl所进行的时间
     */
    public int sslHandshakeTime = 0;

    /**
     * 保存当前socket的域名
     */
    public String hostName = null;

    /**
     * The hostname argument goes only to the parent. The hostName field stays null until
     * startHandshake resolves it.
     */
    public XraySocketWrapper(Socket socket, String hostname, int port,
                             boolean autoClose, SSLParametersImpl sslParameters) throws IOException {
        super(socket, hostname, port, autoClose, sslParameters);

    }

    @Override
    public void onTransaction(NetworkTransactionState transactionState) {

        // Locking on the queue keeps adds and polls from different threads from corrupting the
        // LinkedList.
        synchronized (statsQueue) {
            statsQueue.add(transactionState);
        }
    }

    @Override
    public void close() throws IOException {
        // Close failures are logged with their own messages and then rethrown unchanged, so
        // callers still see them.
        try {
            super.close();
        } catch (IOException e1) {
            Logger.error("OpenSSLSocketImplWrapper close IOException!!!", e1);
            throw e1;
        } catch (Exception e) {
            Logger.error("OpenSSLSocketImplWrapper close error!", e);
            throw e;
        }

    }

    /**
     * 获取通讯数据内容
     */
    @Override
    public NetworkTransactionState getTransaction() {

        NetworkTransactionState networkStats = new NetworkTransactionState();

        Logger.debug("create connection stats");
        HostRecord record = null;
        // When the host is null or empty, host, IP and TCP time are left at their defaults, and
        // only port, scheme and SSL time are filled.
        if (hostName != null && hostName.length() > 0) {
            networkStats.setHost(hostName);
            // The key is the host name followed by the thread id; for example, "api.host" on
            // thread 7 looks up "api.host7".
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

        // This is the total over all successful handshakes on this socket, not just the last one.
        networkStats.setSslTime(sslHandshakeTime);

        return networkStats;

    }

    @Override
    public NetworkTransactionState getPendingTransaction() {
        synchronized (statsQueue) {
            // Returns the oldest queued state, or null when the queue is empty.
            NetworkTransactionState ts = statsQueue.poll();
            return ts;
        }
    }

    /**
     * 获得当前进行事务的线程Id
     */
    @Override
    public long getTransactionThreadId() {
        return threadId;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // A null parent stream is returned as is. Otherwise a new wrapper replaces
        // inputStreamWrapper on every call.
        InputStream in = super.getInputStream();
        if (in == null) {
            return null;
        }
        Logger.debug("XrayOpenSSLSocketImplWrapper->new InputStream here");
        inputStreamWrapper = new HttpResponseInputStream(this, in);
        return inputStreamWrapper;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // Same as getInputStream: each call creates a new output wrapper and stores it in the
        // field.
        OutputStream out = super.getOutputStream();
        if (out == null) {
            return null;
        }
        Logger.debug("XrayOpenSSLSocketImplWrapper->new OutputStream here");
        outputStreamWrapper = new HttpRequestOutputStream(this, out);
        return outputStreamWrapper;
    }

    @Override
    public void handshakeCompleted() {
        super.handshakeCompleted();
        Logger.debug("XrayOpenSSLSocketImplWrapper 结束握手的时间是："
                + System.currentTimeMillis());
    }

    /**
     * Measures each parent handshake and, on the first success, settles hostName. It is
     * synchronized so that overlapping calls cannot mix their timing and thread id.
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
            int increase = (int) (System.currentTimeMillis() - sslTime);
            // The durations are added rather than overwritten; for example, handshakes of 30 ms
            // and then 20 ms leave 50.
            sslHandshakeTime = sslHandshakeTime + increase;
            Logger.debug("XrayOpenSSLSocketImplWrapper ssl time："
                    + sslHandshakeTime + "; increase:" + increase);

            // The per-thread name is taken from the map and removed only while hostName is unset.
            // Later handshakes keep the first name and leave the map alone.
            if (hostName == null) {
                hostName = SocketMonitorInstaller.threadNames
                        .remove(Thread.currentThread().getId());
            }
            if (hostName == null) {
                InetAddress address = this.getInetAddress();
                if (address != null) {
                    hostName = address.getHostName();
                }
            }
        } catch (IOException e) {
            // A local variable shadows the field here, so a failed handshake never changes
            // hostName.
            String hostName = SocketMonitorInstaller.threadNames
                    .remove(Thread.currentThread().getId());
            if (hostName == null) {
                InetAddress address = this.getInetAddress();
                if (address != null)
                    hostName = address.getHostName();
            }
            // The error is reported with port 443 whatever port the socket uses, and then
            // rethrown.
            EventCache.recordError(hostName, 443, "SSL startHandshake error",
                    e);
            throw e;

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
