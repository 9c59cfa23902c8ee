/*
 * Acts as a SocketImpl that forwards every operation to a wrapped delegate by calling SocketImpl's
 * protected methods through reflection. Before each call it copies its inherited address, fd,
 * localport and port fields into the delegate, and after the call it copies them back, so the
 * Socket that owns this object sees the delegate's state. Each connect is timed, and for port 443
 * a HostRecord keyed by host address plus thread id is stored, and the host is recorded for that
 * thread. The delegate's streams are wrapped in request and response streams that receive this
 * object as listener. onTransaction queues states, and getPendingTransaction hands them out oldest
 * first. The static initializer resolves the fields and methods once; reflectInitOk tells the
 * factory whether wrapping can work.
 */
package com.baidu.xray.agent.socket.impl;

import android.text.TextUtils;

import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.socket.AgentException;
import com.baidu.xray.agent.socket.AgentRuntimeException;
import com.baidu.xray.agent.socket.NetworkTransactionState;
import com.baidu.xray.agent.socket.ReflectUtils;
import com.baidu.xray.agent.socket.SocketMonitorInstaller;
import com.baidu.xray.agent.socket.TransactionListener;
import com.baidu.xray.agent.socket.stream.HttpRequestOutputStream;
import com.baidu.xray.agent.socket.stream.HttpResponseInputStream;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 目标socket代理类，有着对socket的所有操作
 *
 */
public class MonitorSocketImpl extends SocketImpl implements TransactionListener {
    /**
     * Receives every forwarded call; it is never null after construction.
     */
    public SocketImpl delegate;
    /**
     * Holds the failure from static resolution, or stays null when resolution succeeded.
     */
    public static Throwable initError;
    /**
     * Becomes true only when all four fields and all twenty methods were resolved and made
     * accessible.
     */
    public static boolean reflectInitOk;
    /**
     * The wrappers are cached so that repeated getInputStream and getOutputStream calls on the
     * same underlying stream return the same wrapper instead of a new one.
     */
    public HttpRequestOutputStream outputStreamWrapper;
    public HttpResponseInputStream inputStreamWrapper;
    /**
     * Wall-clock duration in milliseconds of the most recent connect; for example, 1000 before and
     * 1120 after gives 120.
     */
    public int connectTimeMs;
    /**
     * Set to the IP string by the InetAddress and SocketAddress connects; connect(String, int)
     * leaves it unchanged.
     */
    public String host = "";
    /**
     * FIFO of finished transactions, guarded by its own monitor because writers and readers can be
     * on different threads.
     */
    public final Queue<NetworkTransactionState> statsQueue = new LinkedList();
    /**
     * Id of the thread that most recently called connect; it is recorded before the delegate call,
     * so a failed connect also updates it.
     */
    public long threadId;
    /**
     * These four stay null if static resolution failed before reaching them.
     */
    public static Field addressField;
    public static Field fdField;
    public static Field localPortField;
    public static Field portField;
    /**
     * Each constant is an index into reflectMethods and must match the slot it is given in the
     * static initializer.
     */
    private static final int ACCEPT = 0;
    private static final int AVAILABLE = 1;
    private static final int BIND = 2;
    private static final int CLOSE = 3;
    private static final int CONNECT_INET = 4;
    private static final int CONNECT_SOCKET = 5;
    private static final int CONNECT_STRING = 6;
    private static final int CREATE = 7;
    private static final int GET_FILE_DESCRIPTOR = 8;
    private static final int GET_INET_ADDRESS = 9;
    private static final int GET_INPUT = 10;
    private static final int GET_LOCAL_PORT = 11;
    private static final int GET_OUTPUT = 12;
    private static final int GET_PORT = 13;
    private static final int LISTEN = 14;
    private static final int SEND_URGENT_DATA = 15;
    private static final int SET_PERF_PREFS = 16;
    private static final int SHUTDOWN_IN = 17;
    private static final int SHUTDOWN_OUT = 18;
    private static final int SUPPORTS_URGENT_DATA = 19;
    /**
     * Array length; it also serves as the count reported when no slot is empty.
     */
    private static final int METHOD_COUNT = 20;
    public static Method[] reflectMethods;

    /**
     * Pulling the fields at once makes this object mirror the delegate from the start; it depends
     * on the static fields being resolved, which the factory checks through reflectInitOk.
     */
    public MonitorSocketImpl(SocketImpl delegate) {
        if (delegate == null) {
            throw new NullPointerException("delegate was null");
        } else {
            this.delegate = delegate;
            this.pullFieldsFromDelegate();
        }
    }

    @Override
    public void onTransaction(NetworkTransactionState networkTransactionState) {
        synchronized (this.statsQueue) {
            this.statsQueue.add(networkTransactionState);
        }
    }

    public void accept(SocketImpl s) throws IOException {
        this.invokeMethodChecked(0, new Object[]{s});
    }

    public int available() throws IOException {
        // A null result means invokeMethod logged a reflection error and returned nothing.
        Integer result = (Integer) this.invokeMethodChecked(1, new Object[0]);
        if (result == null) {
            throw new AgentRuntimeException("Received dataSource null Integer");
        } else {
            return (int) result;
        }
    }

    public void bind(InetAddress host, int port) throws IOException {
        this.invokeMethodChecked(2, new Object[]{host, port});
    }

    public void close() throws IOException {
        Logger.debug("XraySocketImpl -> close 关闭socket连接！");
        this.invokeMethodChecked(3, new Object[0]);
    }

    /**
     * The string is stored as both host and IP because no lookup is done here, and this overload
     * does not set the host field used by getTransaction.
     */
    public void connect(String host, int port) throws IOException {
        try {
            this.threadId = Thread.currentThread().getId();
            long t0 = System.currentTimeMillis();
            invokeMethodChecked(CONNECT_STRING, new Object[]{host, port});
            long t1 = System.currentTimeMillis();
            connectTimeMs = (int) (t1 - t0);
            Logger.debug("TCP建联时间1： " + connectTimeMs);
            // Only port 443 with a non-empty host produces a HostRecord; for example,
            // connect("example.org", 80) is timed but not recorded.
            if (port == 443 && !TextUtils.isEmpty(host)) {
                HostRecord hostRecord = new HostRecord();
                hostRecord.setHost(host);
                hostRecord.setIp(host);
                hostRecord.setPort(port);
                hostRecord.setConnectTime(connectTimeMs);
                HostRecord.hostRecords.put(hostRecord.getHostAddress() + Thread.currentThread().getId(), hostRecord);
                SocketMonitorInstaller.threadNames.put(Thread.currentThread().getId(), host);
            }
        } catch (IOException e) {
            // The failure is recorded against the host and port that were passed in, and then
            // rethrown to the caller.
            EventCache.recordError(host, port, "tcp connection error", e);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connect(InetAddress address, int port) throws IOException {
        String host = "";
        try {
            threadId = Thread.currentThread().getId();
            long t0 = System.currentTimeMillis();
            invokeMethodChecked(CONNECT_INET, new Object[]{address, port});
            long t1 = System.currentTimeMillis();
            connectTimeMs = (int) (t1 - t0);
            Logger.debug("TCP建联时间2： " + connectTimeMs);

            String hostIp = "";
            if (address != null) {
                // The extracted host name is used for the record, while the IP becomes this.host
                // for later transactions.
                host = EventCache.extractHost(address);
                hostIp = EventCache.extractIp(address);
                Logger.debug("SocketImpl:dataSource = " + host + "\n length = " + hostIp);
                this.host = hostIp;
            }
            if (port == 443) {
                HostRecord hostRecord = new HostRecord();
                hostRecord.setHost(host);
                hostRecord.setIp(hostIp);
                hostRecord.setPort(443);
                hostRecord.setConnectTime(connectTimeMs);
                HostRecord.hostRecords.put(hostRecord.getHostAddress() + Thread.currentThread().getId(),
                        hostRecord);
                SocketMonitorInstaller.threadNames.put(Thread.currentThread().getId(), host);
            }
        } catch (IOException e) {
            // The address's host name is preferred for the error, with the local string as a
            // fallback when the address is null.
            EventCache.recordError(address != null ? address.getHostName() : host, port, "tcp connection error", e);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void connect(SocketAddress endpoint, int timeout) throws IOException {
        String host = "";
        try {
            this.threadId = Thread.currentThread().getId();
            long t0 = System.currentTimeMillis();
            invokeMethodChecked(CONNECT_SOCKET, new Object[]{endpoint, timeout});
            long t1 = System.currentTimeMillis();
            connectTimeMs = (int) (t1 - t0);
            Logger.debug("TCP建联时间3： " + connectTimeMs);

            String hostIp = "";
            // Any other SocketAddress type leaves both host and hostIp empty.
            if (endpoint != null && endpoint instanceof InetSocketAddress) {
                InetSocketAddress inetSocketAddress = (InetSocketAddress) endpoint;
                host = EventCache.extractHost(inetSocketAddress);
                hostIp = EventCache.extractIp(inetSocketAddress);
                Logger.debug("SocketImpl:dataSource = " + host + "\n length = " + hostIp);
                this.host = hostIp;
            }
            // This tests the port field pulled back from the delegate after connect, not the
            // timeout argument.
            if (port == 443) {
                HostRecord hostRecord = new HostRecord();
                hostRecord.setHost(host);
                hostRecord.setIp(hostIp);
                hostRecord.setPort(443);
                hostRecord.setConnectTime(connectTimeMs);
                HostRecord.hostRecords.put(hostRecord.getHostAddress() + Thread.currentThread().getId(),
                        hostRecord);
                SocketMonitorInstaller.threadNames.put(Thread.currentThread().getId(), host);
            }
        } catch (IOException e) {
            // After the failed call, the fields have been pulled back, so the delegate's address
            // is tried first and the endpoint's host name is used only when that address is null.
            InetAddress address = this.getInetAddress();
            if (address == null) {
                if (endpoint instanceof InetSocketAddress) {
                    host = ((InetSocketAddress) endpoint).getHostName();
                }
            } else {
                host = address.getHostName();
            }
            EventCache.recordError(host, getPort(), "tcp connect error", e);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void create(boolean stream) throws IOException {
        this.invokeMethodChecked(CREATE, new Object[]{stream});
    }

    @Override
    public NetworkTransactionState getTransaction() {
        Logger.debug("MonitorSocketImpl createNewStats:");
        NetworkTransactionState stats = new NetworkTransactionState();
        stats.setIp(host == null ? "" : host);
        stats.setPort(port);
        stats.setScheme(port == 443 ? "https://" : "http://");
        stats.setTcpTime(connectTimeMs);
        return stats;
    }

    @Override
    public NetworkTransactionState getPendingTransaction() {
        synchronized (statsQueue) {
            return statsQueue.poll();
        }
    }

    @Override
    public long getTransactionThreadId() {
        // The id of the thread that last called connect.
        return this.threadId;
    }

    /**
     * SocketImpl declares no IOException here, so the wrapped variant turns checked failures into
     * AgentRuntimeException.
     */
    public FileDescriptor getFileDescriptor() {
        return (FileDescriptor) this.invokeMethodWrapped(GET_FILE_DESCRIPTOR, new Object[0]);
    }

    public InetAddress getInetAddress() {
        return (InetAddress) this.invokeMethodWrapped(GET_INET_ADDRESS, new Object[0]);
    }

    /**
     * If wrapping fails, the raw delegate stream is returned so that the socket still works;
     * ThreadDeath is rethrown so the thread can stop.
     */
    public InputStream getInputStream() throws IOException {
        InputStream returnVal = (InputStream) this.invokeMethodChecked(GET_INPUT, new Object[0]);

        try {
            returnVal = wrapInputStream(returnVal);
        } catch (ThreadDeath threadDeath) {
            throw threadDeath;
        } catch (Throwable threadDeath) {
            ;
        }
        return returnVal;
    }

    public int getLocalPort() {
        return (Integer) this.invokeMethodWrapped(GET_LOCAL_PORT, new Object[0]);
    }

    /**
     * getOption and setOption are public on the delegate, so they are called directly without
     * reflection or field syncing.
     */
    @Override
    public Object getOption(int optID) throws SocketException {
        return delegate.getOption(optID);
    }

    /**
     * Uses the same fallback to the raw stream as getInputStream.
     */
    public OutputStream getOutputStream() throws IOException {
        OutputStream returnVal = (OutputStream) this.invokeMethodChecked(GET_OUTPUT, new Object[0]);

        try {
            returnVal = wrapOutputStream(returnVal);
        } catch (ThreadDeath threadDeath) {
            throw threadDeath;
        } catch (Throwable th) {
            ;
        }
        return returnVal;
    }

    public int getPort() {
        return (Integer) this.invokeMethodWrapped(GET_PORT, new Object[0]);
    }

    public void listen(int backlog) throws IOException {
        this.invokeMethodChecked(LISTEN, new Object[]{backlog});
    }

    public void sendUrgentData(int data) throws IOException {
        this.invokeMethodChecked(SEND_URGENT_DATA, new Object[]{data});
    }

    @Override
    public void setOption(int optID, Object value) throws SocketException {
        delegate.setOption(optID, value);
    }

    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        this.invokeMethodWrapped(SET_PERF_PREFS, new Object[]{connectionTime, latency, bandwidth});
    }

    public void shutdownInput() throws IOException {
        this.invokeMethodChecked(SHUTDOWN_IN, new Object[0]);
        Logger.debug("XrayPlainSocketImpl -> shutdownInput17 关闭stream连接！");
    }

    public void shutdownOutput() throws IOException {
        this.invokeMethodChecked(SHUTDOWN_OUT, new Object[0]);
        Logger.debug("XrayPlainSocketImpl -> shutdownInput18 关闭stream连接！");
    }

    public boolean supportsUrgentData() {
        return (Boolean) this.invokeMethodWrapped(SUPPORTS_URGENT_DATA, new Object[0]);
    }

    /**
     * Delegating toString makes this wrapper print like the implementation it wraps.
     */
    @Override
    public String toString() {
        return this.delegate.toString();
    }

    /**
     * A null stream is returned as null; a new wrapper is made only when none exists or the cached
     * one does not accept the given stream as its delegate.
     */
    private InputStream wrapInputStream(InputStream arg5) {
        if (arg5 != null) {
            if (this.inputStreamWrapper == null || !this.inputStreamWrapper.isDelegate(arg5)) {
                Logger.debug("XraySocketImpl->new InputStream here");
                this.inputStreamWrapper = new HttpResponseInputStream(this, arg5);
            }
            arg5 = this.inputStreamWrapper;
        }
        return arg5;
    }

    private OutputStream wrapOutputStream(OutputStream arg5) {
        if (arg5 != null) {
            if (this.outputStreamWrapper == null || !this.outputStreamWrapper.isDelegate(arg5)) {
                Logger.debug("XraySocketImpl->new OutputStream here");
                this.outputStreamWrapper = new HttpRequestOutputStream(this, arg5);
            }
            arg5 = this.outputStreamWrapper;
        }
        return arg5;
    }

    /**
     * Each call pushes the fields, invokes the method on the delegate and pulls the fields back in
     * finally, even on failure. Reflection problems are logged and give null. An Exception thrown
     * by the target passes through unchanged, an Error is logged and wrapped in AgentException,
     * and a missing target becomes AgentRuntimeException.
     */
    private <T> T invokeMethod(int arg3, Object[] arg4) throws Exception {
        this.pushFieldsToDelegate();
        try {
            return (T) reflectMethods[arg3].invoke(this.delegate, arg4);
        } catch (IllegalArgumentException e) {
            Logger.error("IllegalArgumentException error!", e);
        } catch (IllegalAccessException e) {
            Logger.error("IllegalAccessException error!", e);
        } catch (InvocationTargetException e) {
            Throwable throwable = e.getTargetException();
            if (throwable == null) {
                throw new AgentRuntimeException(e);
            }

            if (throwable instanceof Exception) {
                throw ((Exception) throwable);
            } else if (throwable instanceof Error) {
                Logger.fatal("fetal ERROR!!");
            }
            throw new AgentException(throwable);
        } catch (ClassCastException e) {
            Logger.error("ClassCastException error!", e);
        } catch (Exception e) {
            Logger.error("Exception error!", e);
        } finally {
            this.pullFieldsFromDelegate();
        }

        return null;
    }

    /**
     * Used by methods whose SocketImpl signature throws nothing checked: runtime exceptions pass
     * through, and the rest are wrapped.
     */
    private <T> T invokeMethodWrapped(int arg3, Object[] arg4) {
        try {
            return this.invokeMethod(arg3, arg4);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AgentRuntimeException(e);
        }
    }

    public static void setInitError(Throwable initError) {
        MonitorSocketImpl.initError = initError;
    }

    /**
     * Unlike the push, a failure here is thrown as AgentRuntimeException rather than only logged.
     */
    private void pullFieldsFromDelegate() {
        try {
            this.address = (InetAddress) addressField.get(this.delegate);
            this.fd = (FileDescriptor) fdField.get(this.delegate);
            this.localport = localPortField.getInt(this.delegate);
            this.port = portField.getInt(this.delegate);
        } catch (IllegalArgumentException e) {
            throw new AgentRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new AgentRuntimeException(e);
        }
    }

    /**
     * Failures are logged and the call still goes ahead with whatever the delegate already held.
     */
    private void pushFieldsToDelegate() {
        try {
            addressField.set(this.delegate, this.address);
            fdField.set(this.delegate, this.fd);
            localPortField.setInt(this.delegate, this.localport);
            portField.setInt(this.delegate, this.port);
        } catch (IllegalArgumentException e) {
            Logger.error("IllegalArgumentException error!", e);
        } catch (IllegalAccessException e) {
            Logger.error("IllegalAccessException error!", e);
        }
    }

    /**
     * IOException and runtime exceptions pass through unchanged; any other checked exception
     * becomes AgentRuntimeException.
     */
    private Object invokeMethodChecked(int arg3, Object[] arg4) throws IOException {
        try {
            return this.invokeMethod(arg3, arg4);
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AgentRuntimeException(e);
        }
    }


    static {
        // Runs once per class load. getDeclaredMethod on SocketImpl finds its protected abstract
        // methods, which must be made accessible before they can be invoked on a delegate from
        // another package.
        Method[] methods = new Method[METHOD_COUNT];
        Field addressField = null;
        Field fdField = null;
        Field localportField = null;
        Field portField = null;

        try {
            addressField = SocketImpl.class.getDeclaredField("address");
            fdField = SocketImpl.class.getDeclaredField("fd");
            localportField = SocketImpl.class.getDeclaredField("localport");
            portField = SocketImpl.class.getDeclaredField("port");
            ReflectUtils.makeAccessible(new AccessibleObject[]{addressField, fdField, localportField, portField});
            methods[ACCEPT] = SocketImpl.class.getDeclaredMethod("accept", SocketImpl.class);
            methods[AVAILABLE] = SocketImpl.class.getDeclaredMethod("available");
            methods[BIND] = SocketImpl.class.getDeclaredMethod("bind", InetAddress.class, Integer.TYPE);
            methods[CLOSE] = SocketImpl.class.getDeclaredMethod("close");
            methods[CONNECT_INET] = SocketImpl.class.getDeclaredMethod("connect", InetAddress.class, Integer.TYPE);
            methods[CONNECT_SOCKET] = SocketImpl.class.getDeclaredMethod("connect", SocketAddress.class, Integer.TYPE);
            methods[CONNECT_STRING] = SocketImpl.class.getDeclaredMethod("connect", String.class, Integer.TYPE);
            methods[CREATE] = SocketImpl.class.getDeclaredMethod("create", Boolean.TYPE);
            methods[GET_FILE_DESCRIPTOR] = SocketImpl.class.getDeclaredMethod("getFileDescriptor");
            methods[GET_INET_ADDRESS] = SocketImpl.class.getDeclaredMethod("getInetAddress");
            methods[GET_INPUT] = SocketImpl.class.getDeclaredMethod("getInputStream");
            methods[GET_LOCAL_PORT] = SocketImpl.class.getDeclaredMethod("getLocalPort");
            methods[GET_OUTPUT] = SocketImpl.class.getDeclaredMethod("getOutputStream");
            methods[GET_PORT] = SocketImpl.class.getDeclaredMethod("getPort");
            methods[LISTEN] = SocketImpl.class.getDeclaredMethod("listen", Integer.TYPE);
            methods[SEND_URGENT_DATA] = SocketImpl.class.getDeclaredMethod("sendUrgentData", Integer.TYPE);
            methods[SET_PERF_PREFS] = SocketImpl.class
                    .getDeclaredMethod("setPerformancePreferences", Integer.TYPE, Integer.TYPE, Integer.TYPE);
            methods[SHUTDOWN_IN] = SocketImpl.class.getDeclaredMethod("shutdownInput");
            methods[SHUTDOWN_OUT] = SocketImpl.class.getDeclaredMethod("shutdownOutput");
            methods[SUPPORTS_URGENT_DATA] = SocketImpl.class.getDeclaredMethod("supportsUrgentData");
            ReflectUtils.makeAccessible(methods);
            reflectInitOk = true;
        } catch (SecurityException se) {
            reflectInitOk = false;
            Logger.error("静态初始化块：SecurityException", se);
            setInitError(se);
        } catch (NoSuchMethodException nse) {
            reflectInitOk = false;
            // Methods are resolved in index order, so the first null slot is the one whose lookup
            // failed.
            int count = 0;

            // index of the first method that could not be resolved
            while (true) {
                if (count >= methods.length) {
                    // Every slot being filled means the missing method is past the table, so
                    // METHOD_COUNT is reported.
                    count = 20;
                    break;
                }

                // For example, if accept, available and bind resolved but close did not, the loop
                // stops at 3, the CLOSE index.
                if (methods[count] == null) {
                    break;
                }

                ++count;
            }

            Logger.error("Bad method: " + count, nse);
            setInitError(new AgentException("Bad method: " + count, nse));
        } catch (NoSuchFieldException nfe) {
            reflectInitOk = false;
            String field = "unknown";
            // Fields are looked up in this order, so the first local still null names the one that
            // was missing.
            if (addressField == null) {
                field = "sddress";
            } else if (fdField == null) {
                field = "fd";
            } else if (localportField == null) {
                field = "localport";
            } else if (portField == null) {
                field = "port";
            }

            Logger.error("No such field: " + field, nfe);
            setInitError(new AgentException("No such field: " + field, nfe));
        } catch (Throwable th) {
            reflectInitOk = false;
            Logger.error("静态初始化块：Throwable", th);
            setInitError(th);
        }
        // These are published even after a failure, so any field or slot that was not resolved
        // stays null.
        MonitorSocketImpl.addressField = addressField;
        MonitorSocketImpl.fdField = fdField;
        MonitorSocketImpl.localPortField = localportField;
        MonitorSocketImpl.portField = portField;
        MonitorSocketImpl.reflectMethods = methods;
    }
}
