/*
 * Runtime checks that throw Error instead of AssertionError when they fail, and that run whether
 * or not JVM assertions are on.
 */
package com.baidu.xray.agent.socket;

public final class Assertions {
    /**
     * A global switch: once it is set to false, both checks return at once and never throw.
     */
    public static boolean enabled = true;

    public static void assertNotNull(final Object object) {
        if (!enabled) {

            return;
        }

        if (object == null) {
            throw new Error("Not null assertion failed");
        }
    }

    public static void assertTrue(final boolean isTrue) {
        if (!enabled) {

            return;
        }

        if (!isTrue) {
            throw new Error("Assertion failed");
        }
    }
}
