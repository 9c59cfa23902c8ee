package com.baidu.xray.agent.lifecycle;

/**
 * Interface indicates app foreground and background.
 */
public interface AppStateListener {
    /**
     * Called when the app moves to the foreground.
     */
    void onForeground(AppStateEvent event);

    /**
     * Called when the app moves to the background.
     */
    void onBackground(AppStateEvent event);
}
