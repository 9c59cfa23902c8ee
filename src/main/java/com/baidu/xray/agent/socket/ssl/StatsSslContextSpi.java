/*
 * Wraps a provider's SSLContextSpi so that each engine call is forwarded to it through reflection,
 * because SSLContextSpi's engine methods are protected and can't be called directly on another
 * instance. wrap checks isAvailable first and returns null when reflection is refused or the
 * delegate is null. Every override then goes through call, which looks up the method on
 * SSLContextSpi by name and parameter types and invokes it on the delegate. get covers the
 * no-argument methods and turns a KeyManagementException into IllegalStateException, so only
 * engineInit passes that checked exception on.
 */
package com.baidu.xray.agent.socket.ssl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * An SSLContextSpi that hands each call to the provider's own context through reflection (the
 * engine methods are protected).
 */
public class StatsSslContextSpi extends SSLContextSpi {
    private final SSLContextSpi delegate;

    private StatsSslContextSpi(SSLContextSpi delegate) {
        this.delegate = delegate;
    }

    /** Whether the engine methods of SSLContextSpi can be called on another context. */
    public static boolean isAvailable() {
        try {
            // One protected method is probed for all of them: if setAccessible is refused, wrap
            // returns null rather than a context whose calls throw.
            SSLContextSpi.class.getDeclaredMethod("engineGetSocketFactory").setAccessible(true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The wrapped context, or null when it can't be wrapped. */
    public static StatsSslContextSpi wrap(SSLContextSpi delegate) {
        return delegate == null || !isAvailable() ? null : new StatsSslContextSpi(delegate);
    }

    private Object call(String name, Class<?>[] types, Object... args) throws KeyManagementException {
        try {
            // The lookup is made on SSLContextSpi itself, not on the delegate's class, and invoke
            // still dispatches virtually, so the provider subclass's override is the code that
            // runs.
            Method method = SSLContextSpi.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof KeyManagementException) {
                throw (KeyManagementException) e.getTargetException();
            }
            throw new IllegalStateException(e.getTargetException());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object get(String name) {
        try {
            return call(name, new Class<?>[0]);
        } catch (KeyManagementException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
        call("engineInit", new Class<?>[] {KeyManager[].class, TrustManager[].class, SecureRandom.class}, km, tm, sr);
    }

    @Override
    protected SSLSocketFactory engineGetSocketFactory() {
        return (SSLSocketFactory) get("engineGetSocketFactory");
    }

    @Override
    protected SSLServerSocketFactory engineGetServerSocketFactory() {
        return (SSLServerSocketFactory) get("engineGetServerSocketFactory");
    }

    @Override
    protected SSLEngine engineCreateSSLEngine() {
        return (SSLEngine) get("engineCreateSSLEngine");
    }

    @Override
    protected SSLEngine engineCreateSSLEngine(String host, int port) {
        try {
            // int.class, not Integer.class, is needed for the lookup to match the (String, int)
            // overload; varargs boxes the port and invoke unboxes it again.
            return (SSLEngine) call("engineCreateSSLEngine", new Class<?>[] {String.class, int.class}, host, port);
        } catch (KeyManagementException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected SSLSessionContext engineGetServerSessionContext() {
        return (SSLSessionContext) get("engineGetServerSessionContext");
    }

    @Override
    protected SSLSessionContext engineGetClientSessionContext() {
        return (SSLSessionContext) get("engineGetClientSessionContext");
    }
}
