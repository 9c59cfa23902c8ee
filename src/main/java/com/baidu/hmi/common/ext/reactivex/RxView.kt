package com.baidu.hmi.common.ext.reactivex

import android.util.Log
import android.view.View

import b.d.a.b.a_2

import c.a.k0.c_2 as Timestamp
import c.a.o

import java.util.concurrent.TimeUnit

/**
 * 防止2次点击
 */
fun clicksThrottleFirst(view: View): o<Any> {
    // After a click is let through, further clicks within the next 500 ms are dropped.
    val withV = a_2.a(view).throttleFirst(500, TimeUnit.MILLISECONDS)
    return withV
}

/**
 * 持续快速点击
 */
fun combo(view: View, hit: Int = 7): o<Unit> {
    return a_2.a(view)
        .map { 1 }
        .timestamp()
        .scan{ t1, t2 ->
            if( t2.a() - t1.a() < 500 )
                // A click within 500 ms of the previous one raises the count by one, and a longer
                // gap restarts it at 1. With hit = 7, seven quick clicks emit once, and an eighth
                // quick click makes 8 and emits nothing.
                Timestamp(t1.b() + 1, t2.a(), TimeUnit.MILLISECONDS)
            else Timestamp(1, t2.a(), TimeUnit.MILLISECONDS)
        }
        .filter {
            Log.d("RxView", "combo hit ${it.b()}")
            // Only an exact match emits, so a run longer than hit emits once, not repeatedly.
            it.b() == hit }
        .map { }
}
