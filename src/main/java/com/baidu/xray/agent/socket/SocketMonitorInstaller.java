/*
 * Hooks the platform socket layer so that socket traffic can be monitored. installMonitors first
 * tries the plain socket hook and ignores its result, then picks an SSL socket factory monitor by
 * API level, and registers SSL providers only if that step succeeded; its return value reflects
 * the SSL side alone. installSocketHook reads Socket's static factory field by reflection. An
 * existing factory is wrapped in a DelegatingSocketImplFactory and written back through
 * replaceSocketImplFactory; when there is none, the impl class of a throwaway Socket seeds a new
 * delegating factory. A factory that is already a delegating one is left as it is, so repeated
 * installs do not stack wrappers.
 */
package com.baidu.xray.agent.socket;

import android.os.Build;

import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.socket.impl.DelegatingSocketImplFactory;
import com.baidu.xray.agent.socket.ssl.CustomSSLSocketFactory;
import com.baidu.xray.agent.socket.ssl.CustomSSLSocketFactoryOld;
import com.baidu.xray.agent.socket.ssl.SslProviderService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.util.concurrent.ConcurrentHashMap;

public class SocketMonitorInstaller {

    /**
     * Shared map from thread id to name; nothing in this class reads or writes it.
     */
    public final static ConcurrentHashMap<Long, String> threadNames = new ConcurrentHashMap<Long, String>();

    /**
     * Writes the static field directly because Socket.setSocketImplFactory throws SocketException
     * once a factory is defined. It returns true whenever it returns; any failure comes out as an
     * exception instead.
     */
    public static boolean replaceSocketImplFactory(final SocketImplFactory factory)
            throws AgentException, IllegalAccessException {
        final Field field = ReflectUtils.findField(Socket.class, SocketImplFactory.class);
        field.setAccessible(true);
        field.set(null, factory);
        return true;
    }

    public static boolean installMonitors() {
        Logger.log("SDK Version : " + Build.VERSION.SDK_INT);
        // The plain socket hook of API 24 and up. (SocketImplFactory23, the installer of API 23
        // and below, extends the platform's PlainSocketImpl in its old shape; it is left out.)
        SocketMonitorInstaller.installSocketHook();

        boolean installCustomSocketFactory;
        // API 19 and up uses the current SSL factory monitor, API 14 to 18 uses the older one, and
        // below 14 SSL monitoring is skipped.
        if (Build.VERSION.SDK_INT >= 19) {
            installCustomSocketFactory = CustomSSLSocketFactory.enableSSLMonitor();
            Logger.log("install custom ssl socket factory:" + installCustomSocketFactory);
        } else if (Build.VERSION.SDK_INT >= 14) {
            installCustomSocketFactory = CustomSSLSocketFactoryOld.enableSSLMonitor();
            Logger.log("install custom ssl socket factory old" + installCustomSocketFactory);
        } else {
            installCustomSocketFactory = false;
        }

        boolean sslResult = false;
        if (installCustomSocketFactory) {
            sslResult = SslProviderService.registerAll();
        }

        Logger.log("install ssl network monitor:" + sslResult);

        return sslResult;

    }

    public static boolean installSocketHook() {
        final Field factoryField;
        SocketImplFactory factory;
        Class<? extends SocketImpl> socketImplClass = null;
        try {
            factoryField = ReflectUtils.findField(Socket.class, SocketImplFactory.class);

            factory = (SocketImplFactory) ReflectUtils.getFieldValue(factoryField, null);
        } catch (final AgentException e) {
            return false;
        }

        // No factory is set, so the default SocketImpl class has to be found before a delegating
        // factory can be built around it.
        if (factory == null) {
            socketImplClass = SocketMonitorInstaller.getSocketImplClass();
            if (socketImplClass == null) {
                return false;
            }
        } else if (factory instanceof DelegatingSocketImplFactory) {
            return true;
        }

        // wrap an existing factory, or install a new one around the default SocketImpl class
        try {
            if (factory != null) {
                factory = new DelegatingSocketImplFactory(factory);
                replaceSocketImplFactory(factory);
            } else {
                if (socketImplClass == null) {
                    return false;
                }
                // Legal only while no factory is set; if one appears in the meantime, the
                // SocketException (an IOException) is caught and the method returns false.
                Socket.setSocketImplFactory(new DelegatingSocketImplFactory(socketImplClass));
            }
            return true;
        } catch (final IOException e) {
            return false;
        } catch (final AgentException e) {
            return false;
        } catch (final Exception e) {
            return false;
        }
    }

    public static Class<? extends SocketImpl> getSocketImplClass() {
        try {
            final Field fieldImpl = ReflectUtils.findField(Socket.class, SocketImpl.class);
            // An unconnected Socket is created only to read the class of its impl field; a null
            // impl makes the caller give up.
            final SocketImpl socketImpl = (SocketImpl) ReflectUtils.getFieldValue(fieldImpl, new Socket());

            if (socketImpl == null) {
                return null;
            }
            return socketImpl.getClass();

        } catch (final AgentException e) {
            return null;
        }

    }
}
