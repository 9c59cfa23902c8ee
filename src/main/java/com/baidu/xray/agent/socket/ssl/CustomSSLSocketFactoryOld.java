package com.baidu.xray.agent.socket.ssl;

/**
 * The SSL socket hook of API 14-18, whose sockets (HarmonyXraySocket, StatsSslSocket) extend the
 * Harmony provider's hidden socket classes.
 */
public class CustomSSLSocketFactoryOld {
    /**
     * The Harmony names of the two classes that CustomSSLSocketFactory checks under Conscrypt.
     * Both must load.
     */
    static final String[] HIDDEN_CLASSES = {
            "org.apache.harmony.xnet.provider.jsse.OpenSSLSocketImplWrapper",
            "org.apache.harmony.xnet.provider.jsse.SSLParametersImpl" };

    /** Whether the platform's hidden SSL classes can be wrapped. */
    public static boolean enableSSLMonitor() {
        return CustomSSLSocketFactory.hasClasses(HIDDEN_CLASSES);
    }
}
