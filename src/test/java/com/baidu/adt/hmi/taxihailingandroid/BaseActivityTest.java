/*
 * Robolectric tests for WebViewActivity. They check the title bar sitting over the WebView, the
 * title and URL taken from the intent extras, the page start and end entries in
 * StatService.records, the agent events recorded for the activity's lifecycle, and the loading
 * dialog. open builds the activity through setup, so each test starts from a resumed activity.
 */
package com.baidu.adt.hmi.taxihailingandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.WebViewActivity;
import com.baidu.mobstat.StatService;
import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.harvest.HarvestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private ActivityController<WebViewActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.KEY_TITLE, "关于我们")
                .putExtra(WebViewActivity.KEY_URL, "file:////android_asset/doc/agreement.html");
        // setup drives create, start, postCreate, resume and visible, so the page start has
        // already been recorded when open returns.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    @Test
    public void screenShowsContentUnderTitledBarAndReportsPageStartAndEnd() throws Exception {
        // StatService.records, the agent's event queue and HarvestManager's limits are static and
        // outlive each test, so they are emptied first; otherwise index 0 could hold another
        // test's record.
        StatService.records.clear();
        EventCache.executor.submit(() -> { }).get(); // events still queued by earlier tests
        HarvestManager.getInstance().getPrimaryLimits().clear();
        ActivityController<WebViewActivity> controller = open();
        WebViewActivity activity = controller.get();
        ViewGroup root = (ViewGroup) activity.titleBar.getParent();
        assertSame(activity.titleBar, activity.findViewById(R.id.title_bar));
        // Child 0 must be the title bar and child 1 the WebView, and both share the parent of the
        // view found by id.
        assertSame(activity.titleBar, root.getChildAt(0));
        assertSame(activity.webView, root.getChildAt(1));
        assertEquals("关于我们", activity.titleBar.titleView.getText().toString());
        assertEquals("file:////android_asset/doc/agreement.html",
                Shadows.shadowOf(activity.webView).getLastLoadedUrl());

        // Pausing records the end. With the records cleared, resume's start sits at index 0 and
        // the end at index 1.
        controller.pause();
        String page = activity.getPageName();
        assertEquals("start:" + page, StatService.records.get(0));
        assertEquals("end:" + page, StatService.records.get(1));
        // An empty task is waited on so that the events queued by resume and pause are processed
        // before the limits are read, provided the executor runs its tasks in order.
        EventCache.executor.submit(() -> { }).get();
        String agent = HarvestManager.getInstance().getPrimaryLimits().toString();
        // The method names are matched together with their quotes, so a longer name that merely
        // contains them doesn't count; the agent text is also the assertion's message, so a
        // failure shows it.
        assertTrue(agent, agent.contains("\"onResume\"") && agent.contains("\"onPause\"")
                && agent.contains(WebViewActivity.class.getName()));
    }

    @Test
    public void loadingDialogShowsAndHides() {
        WebViewActivity activity = open().get();
        activity.showLoading();
        assertNotNull(activity.loadingDialog);
        assertTrue(activity.loadingDialog.isShowing());
        activity.dismissLoading();
        assertFalse(activity.loadingDialog.isShowing());
        // A second show after a dismiss must bring the dialog back up.
        activity.showLoading();
        assertTrue(activity.loadingDialog.isShowing());
    }
}
