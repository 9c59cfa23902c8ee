package com.baidu.adt.hmi.taxihailingandroid;

/** Build settings of this release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
