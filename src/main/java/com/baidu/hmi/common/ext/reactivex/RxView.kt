/*
 * Derives two click signals from a view: one ignoring repeat clicks within 500 ms, one firing when
 * consecutive clicks, each under 500 ms apart, reach a given count.
 */
package com.baidu.hmi.common.ext.reactivex

import android.util.Log
import android.view.View

import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.schedulers.Timed as Timestamp
import io.reactivex.Observable

import java.util.concurrent.TimeUnit

/**
 * 防止2次点击
 */
fun clicksThrottleFirst(view: View): Observable<Any> {
    val withV = RxView.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS)
    return withV
}

/**
 * 持续快速点击
 */
fun combo(view: View, hit: Int = 7): Observable<Unit> {
    return RxView.clicks(view)
        .map { 1 }
        .timestamp()
        .scan{ t1, t2 ->
            if( t2.time() - t1.time() < 500 )
                // A gap under 500 ms adds one, otherwise the count restarts at 1, so with hit 7 it
                // fires once, at the seventh quick click.
                Timestamp(t1.value() + 1, t2.time(), TimeUnit.MILLISECONDS)
            else Timestamp(1, t2.time(), TimeUnit.MILLISECONDS)
        }
        .filter {
            Log.d("RxView", "combo hit ${it.value()}")
            it.value() == hit }
        .map { }
}
