package com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens that registered (the home screen and those that extend it) that the user
 * logged in or out. A listener may remove itself while it is being told.
 */
public class LoginManager {

    /**
     * Copy-on-write: a notify loop runs over a snapshot, so a listener that removes itself does
     * not break it, and one added meanwhile is not told this time.
     */
    public static final List<OnLoginListener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(OnLoginListener listener) {
        // No duplicate check: adding one listener twice notifies it twice, and one remove takes
        // out one copy.
        listeners.add(listener);
    }

    public static void removeListener(OnLoginListener listener) {
        listeners.remove(listener);
    }

    public static void notifyLogin() {
        for (OnLoginListener listener : listeners) {
            listener.onLogin();
        }
    }

    public static void notifyLogout() {
        for (OnLoginListener listener : listeners) {
            listener.onLogout();
        }
    }

    public interface OnLoginListener {
        void onLogin();

        void onLogout();
    }
}
