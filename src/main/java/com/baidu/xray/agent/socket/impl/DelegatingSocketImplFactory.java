/*
 * Hands out the socket implementation behind each new java.net.Socket. The base implementation
 * comes from the delegate factory if one was given, and otherwise from the platform default, which
 * is found by briefly clearing Socket's static factory field and building a throwaway Socket. When
 * MonitorSocketImpl's reflective setup succeeded, that base is wrapped in a MonitorSocketImpl.
 * Requests made from code running under java.net.ServerSocket keep the plain implementation.
 */
package com.baidu.xray.agent.socket.impl;

import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.socket.AgentException;
import com.baidu.xray.agent.socket.Assertions;
import com.baidu.xray.agent.socket.ReflectUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

/**
 * socket的代理工厂
 *
 */
public class DelegatingSocketImplFactory implements SocketImplFactory {
    /**
     * Null when the Class constructor was used; createSocketImpl then always takes the
     * platform-default path.
     */
    public SocketImplFactory delegateFactory;
    public Class<? extends SocketImpl> implClass;

    public DelegatingSocketImplFactory(SocketImplFactory socketImplFactory) {
        Logger.debug("new XraySocketImplFactory24:SocketImplFactory");
        this.delegateFactory = socketImplFactory;
    }

    public DelegatingSocketImplFactory(Class<? extends SocketImpl> socketImpl) {
        Logger.debug("new XraySocketImplFactory24:Class");
        this.implClass = socketImpl;
    }

    /**
     * Scans the current thread's stack and returns true as soon as any frame's text contains
     * "java.net.ServerSocket"; an exception while walking the stack is logged and yields false.
     */
    public static boolean isServerSocket() {
        boolean result = false;
        try {
            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            for (int i = 0; i < stacks.length; i++) {
                if (stacks[i].toString().contains("java.net.ServerSocket")) {
                    result = true;
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.debug("isServerSocket error");
        }
        return result;
    }

    public SocketImpl createSocketImpl() {
        Logger.debug("XraySocketImplFactory24->createSocketImpl");
        SocketImpl socketImpl = null;
        // A delegate that returns null also falls through to the default path below.
        if (this.delegateFactory != null) {
            socketImpl = this.delegateFactory.createSocketImpl();
        }

        if (socketImpl == null) {
            // Serializes the clear, create and restore sequence among callers of this method, so
            // one caller cannot save another's cleared null as the factory to restore.
            synchronized (DelegatingSocketImplFactory.class) {
            try {
                // temporarily clear the installed factory to obtain the platform's default SocketImpl
                Field field = ReflectUtils.findFieldByType(Socket.class, SocketImplFactory.class);
                field.setAccessible(true);
                SocketImplFactory socketImplFactory = (SocketImplFactory) field.get(null);
                // With the factory field cleared, the new Socket below builds the platform
                // implementation instead of calling back into this method, which would recurse.
                field.set(null, null);
                socketImpl = (SocketImpl) ReflectUtils.getFieldValue(
                        ReflectUtils.findFieldByType(Socket.class, SocketImpl.class), new Socket());
                // Puts back the saved factory; setSocketImplFactory accepts this only because the
                // field was just cleared.
                Socket.setSocketImplFactory(socketImplFactory);
            } catch (AgentException xe) {
                Logger.error("createSocketImpl XraySocketException", xe);
            } catch (IllegalAccessException iae) {
                Logger.error("createSocketImpl IllegalAccessException", iae);
            } catch (IOException ioe) {
                Logger.error("createSocketImpl IOException", ioe);
            }
            }
        }

        Assertions.assertNotNull(socketImpl);

        // Without MonitorSocketImpl's reflective setup a wrapper can't work: the plain impl is kept.
        if (socketImpl != null && MonitorSocketImpl.reflectInitOk) {
            boolean isServerSocket = isServerSocket();
            // Accepted and listening sockets are left unmonitored.
            if (isServerSocket) {
                return socketImpl;
            }
            Logger.debug("XraySocketImplFactory24->createSocketImpl:new XraySocketImpl");
            socketImpl = new MonitorSocketImpl(socketImpl);
        }

        return socketImpl;
    }
}
