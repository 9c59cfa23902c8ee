/*
 * Names shared schedulers: an io pool, one single thread for database work, and the Android main
 * thread.
 */
package com.baidu.hmi.common.util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Scheduler

/**
 * rx调度
 */
object RxSchedulers {

    val io: Scheduler get() = Schedulers.io()
    val database: Scheduler get() = Schedulers.single()
    val ui: Scheduler get() = AndroidSchedulers.mainThread()

}
