/*
 * Background service that every two minutes tells BatteryTracker whether the app is in the
 * foreground. It listens to AppState, and a background event triggers an immediate run that
 * reports background. foregroundEventPending makes that run use the event's state instead of
 * querying AppState again. Each run reschedules itself on the same Handler.
 */
package com.baidu.xray.agent.battery;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.xray.agent.lifecycle.AppState;
import com.baidu.xray.agent.lifecycle.AppStateEvent;
import com.baidu.xray.agent.lifecycle.AppStateListener;
import com.baidu.xray.agent.util.Logger;

public class QapmBatteryService extends Service implements AppStateListener {
    public Context mContext;

    /**
     * Created with the service, so it posts to the main thread's looper.
     */
    public Handler mHandler = new Handler();

    public Runnable fetchMemoryRunnable = null;

    public boolean isBackground;

    public boolean foregroundEventPending = false;

    private final static String TAG = "QapmBatteryService";

    @Override
    public void onForeground(AppStateEvent event) {
        Logger.logDebug(TAG, "应用在前台");
    }

    @Override
    public void onBackground(AppStateEvent event) {
        Logger.logDebug(TAG, "应用在后台");
        isBackground = true;
        foregroundEventPending = true;
        // Removing the pending run first keeps a single cycle; the immediate run then schedules
        // the next one 120 s later.
        mHandler.removeCallbacks(fetchMemoryRunnable);
        mHandler.post(fetchMemoryRunnable);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        AppState.getInstance().addListener(this);
        fetchMemoryRunnable = new BatteryTask();

        // The first report comes 120 000 ms after creation, not at once.
        mHandler.postDelayed(fetchMemoryRunnable, 120000);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppState.getInstance().listeners.remove(this);
        mHandler.removeCallbacks(fetchMemoryRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(TAG, "onStartCommand");
        return START_STICKY;
    }


    public class BatteryTask implements Runnable {
        private BatteryTask() {
        }

        @Override
        public void run() {
            Logger.logDebug(TAG, "BatteryUtilsRunnable Begin");

            // Skipped once after onBackground, so the event's value is reported even if AppState
            // says otherwise.
            if (!foregroundEventPending) {
                isBackground = !AppState.isForeground();
            }

            foregroundEventPending = false;
            BatteryTracker.getInstance(mContext).onForegroundChanged(!isBackground);
            mHandler.postDelayed(this, 120000);
        }
    }
}
