/*
 * inBackground starts false and flips only when AgentInfo's started-activity count allows it, so
 * repeated checks notify listeners once per change. Callers need to update that count before
 * calling a check, since each check reads it.
 */
package com.baidu.xray.agent.lifecycle;

import com.baidu.xray.agent.info.AgentInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the app's foreground and background apart from the count of started activities, and tells
 * the listeners when it changes.
 */
public class AppState {
    public static final AppState INSTANCE = new AppState();
    public static volatile boolean inBackground = false;
    /**
     * A copy-on-write list lets listeners be added while a notification loop is running.
     */
    public final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();

    public static AppState getInstance() {
        return INSTANCE;
    }

    public static boolean isForeground() {
        return !inBackground;
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    public void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    public void checkForeground() {
        if (inBackground && AgentInfo.startedActivities > 0) {
            inBackground = false;
            for (AppStateListener listener : listeners) {
                listener.onForeground(new AppStateEvent(this));
            }
        }
    }

    public void checkBackground() {
        // Counting zero or below as background also covers a count that went negative.
        if (!inBackground && AgentInfo.startedActivities <= 0) {
            inBackground = true;
            for (AppStateListener listener : listeners) {
                listener.onBackground(new AppStateEvent(this));
            }
        }
    }
}
