package com.baidu.adt.hmi.taxihailingandroid.network;

import c.a.b0.c.a_2;
import c.a.k0.b_2;
import c.a.u;
import c.a.w;

/**
 * Holds the schedulers RxJava callers use: background work runs on io() and results are delivered
 * on ui().
 */
public class SchedulerProvider implements BaseSchedulerProvider {
    /**
     * This field is public and mutable, so code outside the class can replace the instance that
     * getInstance() hands out.
     */
    public static SchedulerProvider INSTANCE;

    public SchedulerProvider() {
    }

    /**
     * Synchronized lazy creation, so concurrent first calls cannot build two instances.
     */
    public static synchronized SchedulerProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SchedulerProvider();
        }
        return INSTANCE;
    }

    @Override
    public w computation() {
        return b_2.a();
    }

    @Override
    public w io() {
        return b_2.b();
    }

    @Override
    public w ui() {
        return a_2.a();
    }

    @Override
    public <T> u<T, T> applySchedulers() {
        // Subscribes upstream on io and observes on ui, so network calls stay off the main thread
        // and results arrive on it.
        return upstream -> upstream.subscribeOn(io()).
                observeOn(ui());
    }
}
