package com.baidu.adt.hmi.taxihailingandroid.network;

import c.a.u;
import c.a.w;

/**
 * Supplies the schedulers, and a transformer that applies them, to reactive streams.
 */
public interface BaseSchedulerProvider {
    w computation();

    w io();

    w ui();

    <T> u<T, T> applySchedulers();
}
