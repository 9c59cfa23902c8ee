// Stand-in for SpringView (com.liaoinstan.springview), a pull-to-refresh layout that no registry
// serves: it wraps one content view; pulling down at its top calls onRefresh, pulling up at its
// bottom calls onLoadmore, and the header or footer stays shown until onFinishFreshAndLoad.
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SpringView extends FrameLayout {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private OnFreshListener listener;
    private View header;
    private View footer;
    private final int slop;
    /** How far (px) the content must be pulled to refresh or load; also the header's height. */
    private final int threshold;
    private float downY;
    private boolean dragging;
    private boolean busy;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(View header) {
        this.header = replace(this.header, header, Gravity.TOP);
    }

    public void setFooter(View footer) {
        this.footer = replace(this.footer, footer, Gravity.BOTTOM);
    }

    private View replace(View old, View view, int gravity) {
        removeView(old);
        view.setVisibility(GONE);
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, gravity));
        return view;
    }

    /** Ends a refresh or load: the content springs back and the header and footer hide. */
    public void onFinishFreshAndLoad() {
        busy = false;
        dragging = false;
        move(0);
    }

    private View content() {
        return getChildAt(getChildCount() - 1);
    }

    private boolean startsDrag(float dy) {
        View content = content();
        return !busy && listener != null && content != null
                && (dy > slop && !content.canScrollVertically(-1) || dy < -slop && !content.canScrollVertically(1));
    }

    private void move(int offset) {
        content().setTranslationY(offset);
        if (header != null) {
            header.setVisibility(offset > 0 ? VISIBLE : GONE);
        }
        if (footer != null) {
            footer.setVisibility(offset < 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(ev.getY() - downY)) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || startsDrag(dy);
                if (dragging) {
                    move((int) dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return true;
                }
                dragging = false;
                if (Math.abs(dy / 2) < threshold || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    move(0);
                } else if (dy > 0) {
                    busy = true;
                    move(threshold);
                    listener.onRefresh();
                } else {
                    busy = true;
                    move(-threshold);
                    listener.onLoadmore();
                }
                return true;
            default:
                return true;
        }
    }
}
