/*
 * A FrameLayout that lets one child panel be dragged vertically with a ViewDragHelper and then
 * settles it at one of two resting tops. The up position is topYOffset. The down position leaves
 * bottomHeight of the panel inside the layout's height. Touches reach the helper only when they
 * fall inside the target's frame shifted by topYOffset, and the intercept bit mask decides when
 * the helper may take over a gesture. A release, fling(), fakeFlingDown() or moveTargetViewAt()
 * starts a settle that computeScroll advances frame by frame. currentState and the OnDragListener
 * callbacks report the direction and the end of motion. While paused, child layout is skipped, so
 * a layout pass leaves the dragged offset in place.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import com.baidu.adt.hmi.taxihailingandroid.log.HLog;

public class DragableLayout extends FrameLayout {
    public ViewDragHelper viewDragHelper;
    /**
     * Pixels of the target kept visible in the down state; the down top is measured height +
     * getTop() - bottomHeight, e.g. 1000 + 0 - 200 = 800.
     */
    public int bottomHeight;
    /**
     * When false, releasing a drag starts no settle and the panel stays where it was dropped.
     */
    public boolean autoSeat = true;
    /**
     * System touch slop in pixels; interceptDown compares finger travel since ACTION_DOWN against
     * it.
     */
    public int minSlop;
    public float lastX;
    public float lastY;
    /**
     * Read as intercept & INTERCEPT_ALL: UP is 1, DOWN is 16, ALL is 17 (both bits); the default
     * lets the helper decide for every touch inside the target.
     */
    public int intercept = INTERCEPT_ALL;
    public static final int INTERCEPT_NONE = 0;
    public static final int INTERCEPT_UP = 1;
    public static final int INTERCEPT_DOWN = 01 << 4;
    public static final int INTERCEPT_ALL = 01 << 4 | INTERCEPT_UP;
    public static final int STATE_UP = 0;
    public static final int STATE_BOTTOM = 1;
    /**
     * -1 until the first fling or settle, then STATE_UP or STATE_BOTTOM.
     */
    public int currentState = -1;
    public View targetView;
    /**
     * Added to the target's top and bottom in the hit test; also the up resting top and the
     * smallest top allowed while dragging.
     */
    public int topYOffset;
    public boolean pause;
    public OnDragListener listener;
    public float horizontalScale;
    public ViewDragHelper.Callback cb;

    public DragableLayout(Context context) {
        super(context);
        init();
    }

    public DragableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setBottomHeight(int height) {
        this.bottomHeight = height;
    }

    /**
     * Inclusive hit test in this layout's coordinates against the target's frame moved down by
     * topYOffset, e.g. a target spanning y 300..900 with offset 60 accepts y 360..960; targetView
     * must be non-null here.
     */
    private boolean eventInTargetView(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        HLog.d("eventInTargetView:" + x + ":" + y + "  ," + targetView.getLeft() + "," + targetView.getRight() + ","
                + (targetView.getTop() + topYOffset) + "," + (targetView.getBottom() + topYOffset));
        return x >= targetView.getLeft() && x <= targetView.getRight() && y >= targetView.getTop() + topYOffset && y <= targetView.getBottom() + topYOffset;
    }

    /**
     * Runs from every constructor: it reads the slop, records this view's window Y once as yDiff,
     * falls back to the first child as target and builds the helper around the callback.
     */
    private void init() {
        minSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        int[] location = new int[2];
        this.getLocationInWindow(location);
        int yDiff = location[1];

        if (targetView == null) {
            targetView = getChildAt(0);
        }

        cb = new ViewDragHelper.Callback() {
            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // The top can never go above getTop() + topYOffset, while downward dragging has no
                // bound; horizontal clamping keeps the Callback default, which pins left at 0.
                return Math.max(top, getTop() + topYOffset);
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                // A nonzero vertical range lets ViewDragHelper count vertical movement past the
                // slop as a drag, so shouldInterceptTouchEvent can return true; the value serves
                // as no limit here.
                return 1;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                if (autoSeat) {
                    HLog.d("onViewReleased  -> onFling " + yvel);
                    // Speed beyond ±1000 px/s picks the direction (positive is downward);
                    // otherwise position decides, e.g. with height 1600 and yDiff 0, a top of 850
                    // goes down and 700 goes up.
                    if (yvel > 1000) {
                        onFlingDown();
                    } else if (yvel < -1000) {
                        onFlingUp();
                    } else if (releasedChild.getTop() - yDiff >= getMeasuredHeight() / 2) {
                        onFlingDown();
                    } else {
                        onFlingUp();
                    }
                    // Starts the computeScroll loop that carries the settle forward.
                    invalidate();
                }
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return targetView != null && child == targetView;
            }
        };

        viewDragHelper = ViewDragHelper.create(this, cb);
    }

    /**
     * Moves the panel from outside a drag with smoothSlideViewTo, which needs no captured view;
     * state and onFling are set before the animation, and onAnimFinish follows from computeScroll.
     */
    public void fling(boolean up) {
        if (up) {
            currentState = STATE_UP;
            viewDragHelper.smoothSlideViewTo(targetView, 0, topYOffset);
            if (listener != null) {
                listener.onFling(true);
            }
        } else {
            currentState = STATE_BOTTOM;
            viewDragHelper.smoothSlideViewTo(targetView, 0, getMeasuredHeight() + getTop() - bottomHeight);
            if (listener != null) {
                listener.onFling(false);
            }
        }
        zoom(!up);
        invalidate();
    }

    private void zoom(boolean bottom) {
    }

    public int getCurrentState() {
        return currentState;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean eventInTargetView = eventInTargetView(ev);
        HLog.d("onInterceptTouchEvent eventInTargetView:" + eventInTargetView);
        if (eventInTargetView) {
            if ((intercept & INTERCEPT_ALL) == INTERCEPT_UP) {
                HLog.i("*********Intercept UP***********");
                return super.onInterceptTouchEvent(ev);
            } else if ((intercept & INTERCEPT_ALL) == INTERCEPT_DOWN) {
                HLog.i("*********try Intercept down***********");
                return interceptDown(ev);
            } else if ((intercept & INTERCEPT_ALL) == INTERCEPT_NONE) {
                HLog.i("*********Intercept NONE***********");
                return super.onInterceptTouchEvent(ev);
            } else {
                HLog.i("*********Intercept ALL***********");
                return viewDragHelper.shouldInterceptTouchEvent(ev);
            }
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * In the bottom state the helper always decides. Otherwise ACTION_DOWN (0) records the start
     * point and still goes to the helper, so it knows the initial pointer. On UP (1) or MOVE (2)
     * the helper decides only after a downward move beyond minSlop: with slop 24 and a down at y
     * 500, 530 qualifies but 510 does not. A rightward MOVE past the slop returns false.
     */
    private boolean interceptDown(MotionEvent ev) {
        if (currentState == STATE_BOTTOM) {
            HLog.d("*********IN BOTTOM, Intercept !!***********");
            return viewDragHelper.shouldInterceptTouchEvent(ev);
        }
        if (ev.getAction() == 0) {
            lastY = ev.getY();
            lastX = ev.getX();
            return viewDragHelper.shouldInterceptTouchEvent(ev);
        } else if (ev.getAction() == 1) {
            if (ev.getY() - lastY > minSlop) {
                HLog.d("*********Intercept down!!***********");
                return viewDragHelper.shouldInterceptTouchEvent(ev);
            } else {
                HLog.d("*********NOT down,DON'T Intercept !!***********");
                return super.onInterceptTouchEvent(ev);
            }
        } else if (ev.getAction() == 2) {
            if (ev.getY() - lastY > minSlop) {
                HLog.d("*********Intercept Move down!!***********");
                return viewDragHelper.shouldInterceptTouchEvent(ev);
            } else if (ev.getX() - lastX > minSlop) {
                HLog.d("*********Intercept Move down xxxx !!***********");
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventInTargetView = eventInTargetView(event);
        HLog.d("********onTouchEvent->eventInTargetView******" + eventInTargetView);
        if (eventInTargetView) {
            viewDragHelper.processTouchEvent(event);
            return true;
        }
        return false;
    }

    /**
     * Slides the target to the given top with left 0 without changing currentState or calling
     * onFling.
     */
    public void moveTargetViewAt(int offspring) {
        viewDragHelper.smoothSlideViewTo(targetView, 0, offspring);
        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        HLog.d("  *********onLayout*********pause:" + pause);
        if (!pause) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling steps the animation one frame; the else branch runs whenever no settle
        // is active, so onAnimFinish reports currentState == STATE_UP on those redraws as well.
        if (viewDragHelper.continueSettling(true)) {
            invalidate();
        } else {
            if (listener != null) {
                HLog.d("*************onAnimationEnd*************");
                listener.onAnimFinish(currentState == STATE_UP);
            }
        }
    }

    public void setListener(OnDragListener listener) {
        this.listener = listener;
    }

    public void setHorizontalOffset(float scale) {
        this.horizontalScale = scale;
    }

    /**
     * ViewDragHelper allows settleCapturedViewAt only inside onViewReleased, so this and onFlingUp
     * work on the release path; fling() covers calls from elsewhere.
     */
    public void onFlingDown() {
        HLog.d("*************onFlingDown*************");
        currentState = STATE_BOTTOM;
        viewDragHelper.settleCapturedViewAt(0, getMeasuredHeight() + getTop() - bottomHeight);
        if (listener != null) {
            listener.onFling(false);
        }
        zoom(true);
    }

    /**
     * Same target as onFlingDown, but leaves currentState and the listener untouched.
     */
    public void fakeFlingDown() {
        viewDragHelper.smoothSlideViewTo(targetView, 0, getMeasuredHeight() + getTop() - bottomHeight);
        invalidate();
    }

    public void onFlingUp() {
        HLog.d("*************onFlingUp*************");
        currentState = STATE_UP;
        int finalTop = topYOffset;
        viewDragHelper.settleCapturedViewAt(0, finalTop);
        if (listener != null) {
            listener.onFling(true);
        }

        zoom(false);
    }

    public void onPause() {
        pause = true;
    }

    public void onResume() {
        pause = false;
    }

    public void setTopOffset(int statusHeight) {
        this.topYOffset = statusHeight;
    }

    /**
     * Takes INTERCEPT_* values, which can be combined with |.
     */
    public void allowIntercept(int interceptDown) {
        intercept = interceptDown;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    /**
     * onFling(true or false) fires when a move toward up or down begins; onAnimFinish(true) means
     * the settled state is up.
     */
    public interface OnDragListener {
        void onAnimFinish(boolean enable);

        void onFling(boolean enable);
    }
}
