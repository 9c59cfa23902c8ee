/*
 * Wires up monitoring for an application. It starts SessionManager and subscribes to AppState, so
 * the data uploader starts on foreground and stops on background. It also installs an
 * ActivityLifecycleMonitor for activity and memory callbacks.
 */
package com.baidu.xray.agent.lifecycle;

import android.app.Application;
import android.os.Build;

import com.baidu.xray.agent.session.SessionManager;
import com.baidu.xray.agent.harvest.DataUploader;
import com.baidu.xray.agent.util.Logger;

public class ApplicationMonitor implements AppStateListener {

    public ApplicationMonitor(Application app) {
        SessionManager.init(app);
        AppState.getInstance().addListener(this);

        //register activity listener
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }

        ActivityLifecycleMonitor listener = new ActivityLifecycleMonitor();

        try {
            Application application = (Application) app.getApplicationContext();
            application.registerActivityLifecycleCallbacks(listener);
        } catch (Exception e)   {
            Logger.error("InstallApplicationMonitor Error!",e);
        }
        // Registered on app itself, outside the try, so memory-trim callbacks are wired even if
        // the cast above failed.
        app.registerComponentCallbacks(listener);
    }

    @Override
    public void onForeground(AppStateEvent event) {
        // Errors are logged and not thrown back to whoever raised the event.
        try {
            if (DataUploader.getInstance() != null) {
                DataUploader.getInstance().start();
            }
        } catch (Exception e) {
            Logger.error("InstallApplicationMonitor applicationForegrounded error!!",e);
        }
    }

    @Override
    public void onBackground(AppStateEvent event) {
        try {
            if (DataUploader.getInstance() != null) {
                DataUploader.getInstance().stop();
            }
        } catch (Exception e) {
            Logger.error("InstallApplicationMonitor applicationBackgrounded error!!",e);
        }
    }
}
