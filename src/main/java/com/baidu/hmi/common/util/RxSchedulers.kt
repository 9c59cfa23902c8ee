package com.baidu.hmi.common.util

import c.a.b0.c.a_2
import c.a.k0.b_2
import c.a.w

/**
 * rx调度
 */
object RxSchedulers {

    /**
     * These are getters, so each read fetches the scheduler again instead of caching it.
     */
    val io: w get() = b_2.b()
    val database: w get() = b_2.c()
    val ui: w get() = a_2.a()

}
