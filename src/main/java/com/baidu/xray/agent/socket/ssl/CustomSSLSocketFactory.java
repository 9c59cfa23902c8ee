package com.baidu.xray.agent.socket.ssl;

/**
 * The SSL socket hook of API 19 and up. Its sockets (ConscryptXraySocket, XraySocketWrapper)
 * extend Conscrypt's hidden socket classes in their API 19-23 shape; the hook can be enabled only
 * where the platform has that shape.
 */
public class CustomSSLSocketFactory {
    /**
     * Both classes must load; a platform missing either one leaves the hook off.
     */
    static final String[] HIDDEN_CLASSES = {
            "com.android.org.conscrypt.OpenSSLSocketImplWrapper",
            "com.android.org.conscrypt.SSLParametersImpl" };

    /** Whether the platform's hidden SSL classes can be wrapped. */
    public static boolean enableSSLMonitor() {
        return hasClasses(HIDDEN_CLASSES);
    }

    /**
     * True only when every name loads, and an empty array gives true. A missing class or a linkage
     * failure gives false instead of throwing.
     */
    static boolean hasClasses(String[] names) {
        try {
            for (String name : names) {
                Class.forName(name);
            }
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
