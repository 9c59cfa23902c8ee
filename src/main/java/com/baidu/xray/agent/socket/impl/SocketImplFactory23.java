/*
 * Installs itself once as the process-wide SocketImplFactory, after which every new Socket gets a
 * TracingSocketImpl. installFactory makes a trial implementation before registering, so a failing
 * constructor leaves the platform factory untouched. It returns true only on the call that
 * performs the installation.
 */
package com.baidu.xray.agent.socket.impl;

import com.baidu.xray.agent.util.Logger;

import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

/**
 * SocketImpl工厂
 *
 */
public class SocketImplFactory23 implements SocketImplFactory {
    public static boolean factoryInstalled;

    public SocketImplFactory23() {
    }

    public static boolean installFactory() {
        boolean dataSource = false;
        if (factoryInstalled) {
            // A repeat call reports false even though the factory is already in place.
            dataSource = false;
        } else {
            SocketImplFactory23 socketFactory = new SocketImplFactory23();

            try {
                socketFactory.createSocketImpl();
                // Throws if some factory is already registered; the exception is caught below, and
                // factoryInstalled stays false.
                Socket.setSocketImplFactory(socketFactory);
                factoryInstalled = true;
                Logger.debug("XraySocketImplFactory23->init success");
            } catch (Throwable th) {
                Logger.error("XraySocketImplFactory23->init fail", th);
            }

            dataSource = factoryInstalled;
        }

        return dataSource;
    }

    public final SocketImpl createSocketImpl() {
        Logger.debug("XraySocketImplFactory23->createSocketImpl");
        return new TracingSocketImpl();
    }
}
