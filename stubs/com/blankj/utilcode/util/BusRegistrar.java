/*
 * Stand-in for utilcode's bus Gradle plugin, which isn't served: at build time it writes one
 * registerBus call for each @BusUtils.Bus method into BusUtils.init(), which is empty in the served
 * utilcodex 1.31.1, so without it BusUtils.post reaches no one. A class hands in its own @Bus
 * methods here with the values the plugin would write. It sits in BusUtils's package for that
 * class's registerBus4Test entry.
 */
package com.blankj.utilcode.util;

public final class BusRegistrar {

    /**
     * One @Bus method: its tag, class and name, parameter type and name ("" for none) and thread
     * mode (a BusUtils.ThreadMode name); not sticky, priority 0.
     */
    public static void registerBus(String tag, String className, String funName, String paramType,
                                   String paramName, String threadMode) {
        BusUtils.registerBus4Test(tag, className, funName, paramType, paramName, false, threadMode, 0);
    }
}
