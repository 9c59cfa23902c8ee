package com.baidu.hmi.common.ext.reactivex

import io.reactivex.subjects.BehaviorSubject

/**
 * 扩展
 * 更新最新数据
 *   BehaviorSubject 没有值时抛出 NullPointerException
 *   NOTE map 只能操作同类型
 */
internal inline fun <reified T: Any> BehaviorSubject<T>.onNextWithLast(crossinline map: (T)->T) {
    // When the subject holds no value this throws before map runs, so nothing is emitted.
    val old = this.value?:throw NullPointerException("BehaviorSubject<${T::class.java}> not contain value.")
    this.onNext(map(old))
}
