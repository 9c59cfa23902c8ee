/*
 * Checks three widgets directly on a bare activity: PageStatusView's error and empty states, that
 * CustomLoadingDrawable restores the canvas after drawing, and the choices reported by the share
 * and phone bottom sheets. Each test builds its widget itself, drives it by clicks, and asserts on
 * the visibility, text, callbacks or started intent.
 */
package com.baidu.adt.hmi.taxihailingandroid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.baidu.adt.hmi.taxihailingandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pageStatusViewShowsErrorWithRetryAndEmptyWithout() {
        PageStatusView status = new PageStatusView(activity);
        // A one-element array, so the click lambda can count retries.
        int[] retries = {0};
        status.onNetError("网络异常", v -> retries[0]++);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("网络异常", status.messageView.getText().toString());
        // performClick returns true only when a click listener ran, here the retry callback.
        assertTrue(status.actionView.performClick());
        assertEquals(1, retries[0]);

        status.onEmptyView(R.drawable.icon_status_net, "暂无数据");
        assertEquals("暂无数据", status.messageView.getText().toString());
        // The empty state hides the retry action that the error state showed.
        assertEquals(View.GONE, status.actionView.getVisibility());
        status.hideAll();
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadingDrawableLeavesTheCanvasAsItFoundIt() {
        CustomLoadingDrawable loading = new CustomLoadingDrawable();
        loading.setBounds(0, 0, 200, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        loading.draw(canvas);
        assertTrue(canvas.getMatrix().isIdentity());
    }

    @Test
    public void bottomSheetsReportTheItemChosen() {
        List<Integer> chosen = new ArrayList<>();
        // The callback receives the item type; chosen::add records each choice in order.
        BottomShareDialog share = new BottomShareDialog(activity, chosen::add);
        share.show();
        assertTrue(share.isShowing);
        share.popupWindow.getContentView().findViewById(R.id.item_copy_link).performClick();
        share.popupWindow.getContentView().findViewById(R.id.tv_cancel).performClick();
        // Copy link is reported first and cancel second, the order of the clicks.
        assertEquals(BottomShareDialog.TYPE_COPY_LINK, (int) chosen.get(0));
        assertEquals(BottomShareDialog.TYPE_CANCEL, (int) chosen.get(1));

        BottomPhoneDialog phone = new BottomPhoneDialog(activity);
        phone.show();
        View content = phone.popupWindow.getContentView();
        assertEquals("取消", ((android.widget.TextView) content.findViewById(R.id.cancel_button)).getText().toString());
        ((android.view.ViewGroup) content.findViewById(R.id.content_box)).getChildAt(0).performClick();
        Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01055501234", call.getDataString());
        // The sheet closes itself after the call is started.
        assertFalse(phone.isShowing);
    }
}
