/*
 * Base ComponentCallbacks2 that, once all UI is hidden, asks AppState to check for background on
 * its own single worker thread. Subclasses reuse executor, so their checks queue on the same
 * thread.
 */
package com.baidu.xray.agent.lifecycle;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.baidu.xray.agent.harvest.NamedThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class UiBackgroundListener implements ComponentCallbacks2{

    /**
     * Each instance owns its own single-thread executor.
     */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory("UiBackgroundListener"));

    public UiBackgroundListener() {
    }

    @Override
    public void onConfigurationChanged(Configuration arg0) {}

    @Override
    public void onLowMemory() {}

    @Override
    public void onTrimMemory(int level) {
        if (ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN == level) {
            Runnable test = new Runnable() {
                @Override
                public void run() {
                    AppState.getInstance().checkBackground();
                }
            };
            executor.submit(test);
        }
    }
}
