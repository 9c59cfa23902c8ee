/*
 * Routes swipe-dismiss events to the SwipeDismissView's listener field a. Every token may be
 * dismissed, and onDismiss and onNotify are forwarded only when a is set.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class t implements SwipeDismissTouchListener.DismissCallbacks {

    public final SwipeDismissView a;

    public t(SwipeDismissView view) {
        this.a = view;
    }

    @Override
    public boolean canDismiss(Object token) {
        return (true);
    }

    @Override
    public void onDismiss(View view, Object token) {
        if (this.a.a == null) {
            return;
        }
        this.a.a.onDismiss();
    }

    @Override
    public void onNotify() {
        if (this.a.a == null) {
            return;
        }
        this.a.a.onNotify();
    }
}
