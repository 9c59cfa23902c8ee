/*
 * Supplies the RxJava schedulers behind BaseSchedulerProvider: the computation and IO pools from
 * Schedulers, and the Android main thread.
 */
package com.baidu.adt.hmi.taxihailingandroid.network;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;

public class SchedulerProvider implements BaseSchedulerProvider {
    public static SchedulerProvider INSTANCE;

    public SchedulerProvider() {
    }

    /**
     * Builds the shared instance lazily on the first call. It is synchronized, so two threads
     * calling it first through this method cannot each create one.
     */
    public static synchronized SchedulerProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SchedulerProvider();
        }
        return INSTANCE;
    }

    @Override
    public Scheduler computation() {
        return Schedulers.computation();
    }

    @Override
    public Scheduler io() {
        return Schedulers.io();
    }

    @Override
    public Scheduler ui() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Subscribes upstream on the IO pool, so work such as a RestService request starts off the
     * main thread. It then delivers every emission and terminal event on the main thread.
     */
    @Override
    public <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(io()).
                observeOn(ui());
    }
}
