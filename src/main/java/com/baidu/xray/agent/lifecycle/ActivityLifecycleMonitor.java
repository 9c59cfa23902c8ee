/*
 * Follows activity callbacks to record which activities the user saw and for how long, and to
 * drive AppState's foreground and background checks. Each pause of the resumed activity appends
 * its name and dwell time to mSessionInfo. A copy of that record goes into EventCache under "bh"
 * when the activity is destroyed. A copy is also written when a resume comes more than 30 s after
 * the last pause with uploads enabled, which starts a new session. runtimeFlag is true only
 * between a resume and the next other callback, so a stop after a fresh resume counts as a switch
 * between activities, not a move to background.
 */
package com.baidu.xray.agent.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Bundle;

import com.baidu.xray.agent.AgentState;
import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.info.AgentInfo;
import com.baidu.xray.agent.session.SessionManager;
import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.harvest.HarvestManager;
import com.baidu.xray.agent.harvest.model.BehaviorRecord;
import com.baidu.xray.agent.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityLifecycleMonitor extends UiBackgroundListener implements
        Application.ActivityLifecycleCallbacks {
    /**
     * Last resumed activity; pause and destroy act only when they concern this one.
     */
    public static Activity curActivity = null;
    /**
     * True means the next session start writes no record, because one was just written on destroy
     * or no session has begun yet.
     */
    public static boolean needWriteHeadLess = true;
    public static long recentVisibleTs = 0;
    public BehaviorRecord mSessionInfo = new BehaviorRecord();

    public AtomicBoolean runtimeFlag = new AtomicBoolean(false);

    public ActivityLifecycleMonitor() {

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.debug(activity.getClass().getName() + "【ActivityLifecycleListener.onActivityCreated】");
        runtimeFlag.set(false);
        AgentInfo.currentActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (curActivity != null && activity != null) {
            Logger.debug(activity.getClass().getName() + "【ActivityLifecycleListener.onActivityDestroyed】");
            runtimeFlag.set(false);
            if (curActivity.hashCode() == activity.hashCode()) {
                mSessionInfo.setAppStartTime(AgentState.lastRecordTime);
                mSessionInfo.setAppEndTime(System.currentTimeMillis());
                // A copy, as below: the next resume clears mSessionInfo before the record is sent.
                EventCache.insertEvent(new BehaviorRecord(mSessionInfo), "bh");
                AgentState.lastRecordTime = System.currentTimeMillis();
                needWriteHeadLess = true;
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (curActivity != null && activity != null) {
            Logger.debug(activity.getClass().getName() + "【ActivityLifecycleListener.onActivityPaused】");
            runtimeFlag.set(false);
            if (curActivity.hashCode() == activity.hashCode()) {
                List<Serializable> behaviorInfo = new ArrayList<Serializable>(2);
                behaviorInfo.add(activity.getClass().getName());
                // Dwell time: an activity resumed at 10 000 ms and paused at 13 500 ms gives 3
                // 500.
                behaviorInfo.add(System.currentTimeMillis() - recentVisibleTs); // 计算在当前activity上停留的时间
                mSessionInfo.addBehavior(behaviorInfo);
            }
        }
        // Updated on every pause, matched or not; onActivityResumed measures inactivity from this
        // time.
        SessionManager.setLastActiveTime(System.currentTimeMillis());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug(activity.getClass().getName() + "【ActivityLifecycleListener.onActivityResumed】");
        runtimeFlag.set(true);
        curActivity = activity;
        recentVisibleTs = System.currentTimeMillis();

        Runnable test = new Runnable() {
            @Override
            public void run() {
                AppState.getInstance().checkForeground();
            }
        };
        // Runs on the single executor thread shared with onTrimMemory and onActivityStopped, so
        // the checks happen in submission order.
        executor.submit(test);

        // Cleared here, before any later pause adds a new entry.
        if (AgentState.clearBehaviorsPending) {
            mSessionInfo.clearBehaviors();
            AgentState.clearBehaviorsPending = false;
        }

        AgentInfo.currentActivity = activity.getClass().getName();

        //如果重新开启一个会话
        if (System.currentTimeMillis() - SessionManager.getLastActiveTime() > 30 * 1000
                && XraySDK.getAgentConfig().isUploadEnabled()) {
            // The record covers lastRecordTime to now, and lastRecordTime then moves to now so the
            // next record starts where this one ended.
            if (needWriteHeadLess == false) {
                mSessionInfo.setAppStartTime(AgentState.lastRecordTime);
                mSessionInfo.setAppEndTime(System.currentTimeMillis());
                EventCache.insertEvent(new BehaviorRecord(mSessionInfo), "bh");
                AgentState.lastRecordTime = System.currentTimeMillis();
            }
            needWriteHeadLess = false;

            SessionManager.prepareSession();
            // 上报会话
            Logger.info("generate dataSource thread to upload applife!");
            // The upload runs on its own thread so the resume callback returns without waiting.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SessionManager.uploadSession();
                }
            }).start();

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle arg1) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug(activity.getClass().getName() + "【ActivityLifecycleListener.onActivityStarted】");
        AgentInfo.activityStarted(activity);
        runtimeFlag.set(false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug(activity.getClass().getName() + "【ActivityLifecycleListener.onActivityStopped】");
        AgentInfo.activityStopped(activity);
        // Example: switching from A to B resumes B before A stops, so the flag is true and nothing
        // runs. Pressing Home pauses and then stops A with the flag false, so limits are flushed
        // and the background check runs.
        if (!runtimeFlag.get()) {
            runtimeFlag.set(false);
            Runnable test = new Runnable() {
                @Override
                public void run() {
                    try {
                        HarvestManager.getInstance().getPrimaryLimits().insertNow();
                        HarvestManager.getInstance().getSecondaryLimits().insertNow();
                    } catch (Exception ex) {
                        Logger.error("Destroyed insertNow Error!!!", ex);
                    }
                    // 检查应用是否进入了后台
                    AppState.getInstance().checkBackground();
                }
            };
            executor.submit(test);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.debug("ActivityLifecycleListener.onTrimMemory level: " + level);
        if (ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN == level) {
            runtimeFlag.set(false);
        }
        // The base class schedules the background check for the same level.
        super.onTrimMemory(level);
    }
}
