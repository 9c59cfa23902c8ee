/*
 * Holds the Application given to init and hands out its application context; reading appContext
 * before init throws.
 */
package com.baidu.hmi.common.util

import android.app.Application
import android.content.Context

object AppUtil {

    private lateinit var application: Application

    /**
     * 自动应用，自动java & kt没影响……
     * 但是null会出问题
     */
    @JvmStatic
    val appContext: Context
        get() = application.applicationContext

    fun init(application: Application) {
        this.application = application
    }
}
