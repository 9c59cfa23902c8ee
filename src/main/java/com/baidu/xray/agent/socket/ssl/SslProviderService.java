/*
 * Wraps the platform's SSLContext provider services so that each SSLContext implementation they
 * create is handed to StatsSslContextSpi.wrap. registerAll finds the provider that supplies "TLS"
 * and looks up its "SSLContext" service for each name in PROTOCOLS. Each service found is copied
 * into an SslProviderService, with the remaining Provider.Service fields filled in reflectively,
 * and then put back on the same provider through the reflective putService call. Later,
 * newInstance builds the real SPI through the inherited implementation and passes it to
 * wrapContext.
 */
package com.baidu.xray.agent.socket.ssl;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;

import org.apache.harmony.security.fortress.Services;

import com.baidu.xray.agent.socket.Assertions;
import com.baidu.xray.agent.socket.ReflectUtils;

public class SslProviderService extends Provider.Service {

    /**
     * Algorithm names tried under type "SSLContext" in registerAll; a name the provider lacks
     * makes getService return null and is skipped.
     */
    public static final String[] PROTOCOLS = new String[] {
            "Default",
            "SSL",
            "TLSv1.1",
            "TLSv1.2",
            "SSLv3",
            "TLSv1",
            "TLS" };

    public Provider.Service delegate;

    public SslProviderService(final Provider.Service delegate) {
        // Passes null aliases and attributes here; wrap then copies the rest of the delegate's
        // Provider.Service fields over them by reflection.
        super(delegate.getProvider(), delegate.getType(), delegate.getAlgorithm(),
                delegate.getClassName(), null, null);
        this.delegate = delegate;
    }

    public static SslProviderService wrap(final Provider.Service delegate) {
        final SslProviderService wrapper = new SslProviderService(delegate);
        // Any failure while copying fields yields null, which registerAll treats as "skip this
        // protocol".
        try {
            ReflectUtils.copyFields(Provider.Service.class, delegate, wrapper);
            return wrapper;
        } catch (final Exception e) {
        }
        return null;
    }

    private void registerService(final Provider provider)
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        // putService is protected on Provider, so it is reached by reflection with access checks
        // turned off.
        final Method registerMethod = Provider.class.getDeclaredMethod(
                "putService", Provider.Service.class);
        registerMethod.setAccessible(true);
        registerMethod.invoke(provider, this);
    }

    /**
     * 包装sslcontext。这样，代理就可以在使用 SSLContext 的方式上进行拦截。
     */
    private Object wrapContext(final Object context) {
        Assertions.assertTrue(context instanceof SSLContextSpi);

        // The instanceof test still guards the cast after the assertion, and a null from
        // StatsSslContextSpi.wrap falls through to returning the unwrapped context.
        if (context instanceof SSLContextSpi) {
            final SSLContextSpi contextSpi = (SSLContextSpi) context;
            final StatsSslContextSpi wrapper = StatsSslContextSpi.wrap(contextSpi);

            if (wrapper != null) {
                Assertions.assertNotNull(wrapper);

                return wrapper;
            }
        }
        return context;
    }

    public static Provider getTlsProvider() {
        try {
            // A "TLS" context is created only to learn which provider backs it;
            // NoSuchAlgorithmException or a null context both give null.
            final SSLContext context = SSLContext.getInstance("TLS");
            if (context == null) {
                return null;
            }
            return context.getProvider();
        } catch (final NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static boolean registerAll() {
        if (!StatsSslContextSpi.isAvailable()) {
            return false;
        }

        final Provider p = getTlsProvider();
        if (p == null) {
            return false;
        }

        boolean result = false;

        for (int i = 0; i < PROTOCOLS.length; ++i) {
            final Provider.Service delegate = p.getService("SSLContext", PROTOCOLS[i]);
            // The instanceof test keeps an already-wrapped service from being wrapped again when
            // registerAll runs more than once; the result is true if at least one registration
            // succeeded.
            if (delegate != null && !(delegate instanceof SslProviderService)) {
                final SslProviderService wrapper = wrap(delegate);
                if (wrapper != null) {
                    result |= wrapper.register();
                }
            }
        }
        return result;
    }

    public boolean register() {
        final Provider provider = getProvider();
        if (provider == null) {
            return false;
        }

        try {
            final int SDKVersion = android.os.Build.VERSION.SDK_INT;
            // On SDK 23 and below, registration runs while holding the Services class lock; any
            // reflective failure on either path is reported as false.
            if (SDKVersion <= 23) {
                synchronized (Services.class) {
                    registerService(provider);
                }
            } else {
                registerService(provider);
            }
            return true;
        } catch (final Exception e) {
            return false;
        }
    }

    @Override
    public Object newInstance(final Object constructorParameter)
            throws NoSuchAlgorithmException {
        try {
            // Failures in creating the SPI propagate to the caller, while failures in wrapping
            // fall back to the unwrapped object, except ThreadDeath, which is rethrown.
            final Object object = super.newInstance(constructorParameter);
            try {
                return wrapContext(object);
            } catch (final ThreadDeath death) {
                throw death;
            } catch (final Throwable t) {
                t.printStackTrace();
                return object;
            }

        } catch (final Throwable t1) {

            throw t1;
        }

    }
}
