package com.baidu.xray.agent.instrument;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.baidu.xray.agent.AgentState;
import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.harvest.model.ActionRecord;
import com.baidu.xray.agent.util.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XrayTraceInstrument {
    public static ActionRecord mTraceInfo;
    public static int mFirstVisibleItem;
    public static int mVisibleItemCount;
    public static int mTotalItemCount;
    public static long startClickTime;
    public static long startActivityLifeTime;
    public static long startFragmentLifeTime;
    public static long onCreateTime;
    public static long tempTime;
    public static boolean isSaved = false;

    /**
     * Weak references let wrappers be collected once their EditText drops them. Cleared entries
     * are skipped by the lookups but are not removed from the list in this class.
     */
    public static List<WeakReference<MyTextWatcher>> myTextWatchers = new ArrayList<>();

    /**
     * Views without an id, or with an id that has no resource entry, make getResourceEntryName
     * throw, which yields "Unknown(-1)".
     */
    public static String getCompName(View view) {
        int id = view.getId();
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (Exception ignored) {
        }
        return "Unknown(-1)";
    }

    /**
     * Matches on both the watcher and the EditText, so one watcher shared by several fields gets
     * one wrapper per field.
     */
    public static MyTextWatcher getMyTextWatcher(Object component, TextWatcher listener) {
        if (listener == null) {
            return null;
        }
        for (WeakReference<MyTextWatcher> watcher : myTextWatchers) {
            if (watcher.get() == null) {
                continue;
            }
            if (listener == watcher.get().impl && component == watcher.get().et) {
                return watcher.get();
            }
        }
        return null;
    }

    /**
     * True if any live wrapper holds this watcher, on any EditText.
     */
    public static boolean initialized(TextWatcher listener) {
        if (listener == null) {
            return false;
        }
        for (WeakReference<MyTextWatcher> watcher : myTextWatchers) {
            if (watcher.get() == null) {
                continue;
            }
            if (listener == watcher.get().impl) {
                return true;
            }
        }
        return false;
    }

    public static void addTextChangedListener(Object component, TextWatcher watche) {
        // Anything other than a plain EditText, or a watcher that is already a MyTextWatcher, is
        // passed through by reflection so wrappers are never nested. A null component registers
        // nothing.
        if (component == null || !(component instanceof EditText) || (watche instanceof MyTextWatcher)) {
            if (component != null) {
                try {
                    Method method = component.getClass().getMethod("addTextChangedListener", new Class[]{TextWatcher.class});
                    method.setAccessible(true);
                    method.invoke(component, new Object[]{watche});
                } catch (Exception e) {
                    Logger.error("addTextChangedListener error!", e);
                }
            }
            return;
        }
        // Reuses the wrapper already made for this exact watcher and EditText, matched by
        // identity. This keeps removeTextChangedListener able to find the same instance that was
        // registered.
        MyTextWatcher existing = getMyTextWatcher(component, watche);
        if (existing != null) {
            ((EditText) component).addTextChangedListener(existing);
        } else {
            MyTextWatcher myTextWatcher = new MyTextWatcher(component, watche);
            myTextWatchers.add(new WeakReference<>(myTextWatcher));
            ((EditText) component).addTextChangedListener(myTextWatcher);
        }
    }

    public static void enterActivityLifecycleMethod(Object component, String name) {
        // Display time is measured from onCreate, or from onRestart when an existing activity
        // comes back.
        if (name.equals("onCreate") || name.equals("onRestart")) {
            onCreateTime = System.currentTimeMillis();
        }

        // Entry is keyed by the component's toString() plus the method name. A second entry with
        // the same key before any exit, for example an overriding method calling super, is
        // ignored, so timing starts from the outermost call. enterMethod and lastExit are shared
        // with the fragment hooks.
        String baseName = component.toString() + name;
        if (enterMethod == null) {
            enterMethod = baseName;
            lastExit = null;
        } else if (enterMethod.equals(baseName)) {
            Logger.debug(baseName + " repeat from baseObj");
            return;
        }

        startActivityLifeTime = System.currentTimeMillis();
        ActionRecord.tag = UUID.randomUUID().toString();
        // Activity records use curActLifecycleId rather than ActionRecord.tag, because click,
        // scroll, key and text hooks overwrite tag in between. Fragment enter does not update this
        // id.
        curActLifecycleId = ActionRecord.tag;

        Logger.debug("[" + System.currentTimeMillis() + "]enterActivityLifecycleMethod");
        Logger.debug("target: " + component);
        Logger.debug("target instanceof Activity: " + (component instanceof Activity));
        Logger.debug("method: " + name);
    }

    public static String curActLifecycleId = "";

    /**
     * Cuts the toString() at the first "$", then "{", then "@", leaving the class name. For
     * example, "com.a.Main$1@1f" becomes "com.a.Main", and "com.a.Main{2c}" becomes "com.a.Main".
     */
    public static String formatCurPage(String currActivity) {
        if (currActivity.contains("$")) {
            currActivity = currActivity.substring(0, currActivity.indexOf("$"));
        }
        if (currActivity.contains("{")) {
            currActivity = currActivity.substring(0, currActivity.indexOf("{"));
        }
        if (currActivity.contains("@")) {
            currActivity = currActivity.substring(0, currActivity.indexOf("@"));
        }
        return currActivity;
    }

    public static void exitActivityLifecycleMethod(Object component, String name) {
        try {
            final String curPage = component.toString();
            //这里追一下当前activity onResume 结束后主线程才空闲的时间
            if (name.equals("onResume")) {
                // Skips starts already reported, and skips when onCreateTime is still 0, meaning
                // no onCreate or onRestart has been seen yet.
                if (tempTime != onCreateTime) {
                    if (onCreateTime != 0) {
                        // The idle handler runs once, on the first idle pass after onResume, and
                        // returning false removes it. Together with the window-focus path, it
                        // competes to report how long this activity took to display. Both paths
                        // check tempTime against onCreateTime and honor isSaved, so only one
                        // "activityDisplayTime" record is stored per onCreate or onRestart.
                        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                            @Override
                            public boolean queueIdle() {
                                // Checked again here because onWindowFocusChanged may already have
                                // reported this start between scheduling and the idle pass.
                                if (tempTime != onCreateTime){
                                    Logger.info("onCreate -> idle : " + (System.currentTimeMillis() - onCreateTime));
                                    ActionRecord log = new ActionRecord();
                                    log.setId(curActLifecycleId);
                                    log.setTimestamp(startActivityLifeTime);
                                    log.setActivity(formatCurPage(curPage));
                                    log.setStartTime(System.currentTimeMillis() - onCreateTime);
                                    log.setEventType("activityDisplayTime");
                                    log.setControlId("");
                                    log.setExtra("");
                                    log.setDescription("");
                                    if (!isSaved) {
                                        EventCache.insertEvent(log, "ir");
                                        isSaved = true;
                                    }
                                    // Marks this onCreateTime as reported, so neither path records
                                    // it again until the next onCreate or onRestart.
                                    tempTime = onCreateTime;
                                }
                                //如果返回false，会马上remove掉这个IdelHandler，如果true，就不会remove
                                return false;
                            }
                        });
                    }
                }
            }
            // 如果是onPause和onDestroy的话，活动显示相关的时间记录就Over了，后面可以继续记录了,
            if (name.equals("onPause") || name.equals("onDestroy")) {
                // Clears the once-per-display guard so the activity's next appearance can produce
                // a new display-time record.
                isSaved = false;
            }
            String baseName = component.toString() + name;
            // Same de-duplication on exit: only the first exit for a key is recorded. Clearing
            // enterMethod lets the next lifecycle entry start fresh.
            if (baseName.equals(lastExit)) {
                Logger.debug(baseName + " repeat from baseObj");
                return;
            }
            lastExit = baseName;
            enterMethod = null;

            Logger.debug("[" + System.currentTimeMillis() + "]exitActivityLifecycleMethod");
            Logger.debug("target: " + component);
            Logger.debug("method: " + name);

            ActionRecord log = new ActionRecord();
            log.setId(curActLifecycleId);
            log.setTimestamp(startActivityLifeTime);
            log.setActivity(formatCurPage(component.toString()));
            // Duration since the matching lifecycle entry.
            log.setStartTime(System.currentTimeMillis() - startActivityLifeTime);
            log.setEventType(name);
            log.setControlId("");
            log.setExtra("");
            log.setDescription("");
            EventCache.insertEvent(log, "ir");
        } catch (Exception e) {
            Logger.error("exitActivityLifecycleMethod error!", e);
        }
    }

    public static void enterFragmentLifecycleMethod(Object activity, String name) {
        try {
            String baseName = activity.toString() + name;
            if (enterMethod == null) {
                enterMethod = baseName;
                lastExit = null;
            } else if (enterMethod.equals(baseName)) {
                Logger.debug(baseName + " repeat from baseObj");
                return;
            }

            startFragmentLifeTime = System.currentTimeMillis();
            ActionRecord.tag = UUID.randomUUID().toString();
        } catch (Exception e) {
            Logger.error("enterFragmentLifecycleMethod error!", e);
        }
    }

    public static boolean firstActivityFlag = true;

    public static void enterOnWindowFocusChanged(Object activity, boolean hasFocus) {
        try {
            Logger.debug("enterOnWindowFocusChanged");
            final String curPage = activity.toString();
            if (hasFocus) {
                if (tempTime != onCreateTime) {
                    if (onCreateTime != 0) {
                        Logger.debug("生成一条用户感知时间记录");
                        ActionRecord log = new ActionRecord();
                        log.setId(curActLifecycleId);
                        log.setTimestamp(startActivityLifeTime);
                        log.setActivity(formatCurPage(curPage));
                        log.setStartTime(System.currentTimeMillis()-onCreateTime);
                        log.setEventType("activityDisplayTime");
                        log.setControlId("");
                        log.setExtra("");
                        log.setDescription("");
                        if (!isSaved) {
                            EventCache.insertEvent(log, "ir");
                            isSaved = true;
                        }
                        tempTime = onCreateTime;
                    }
                }
            }

            // Recorded once per process: the time from attachBaseContext to the first window focus
            // change.
            if (firstActivityFlag) {
                Logger.debug("记录app冷启动时间");
                ActionRecord log = new ActionRecord();
                log.setId(curActLifecycleId);
                log.setTimestamp(AgentState.attachTime);
                log.setActivity("首屏时间");
                log.setStartTime(System.currentTimeMillis() - AgentState.attachTime);
                Logger.debug("首屏时间：" + (System.currentTimeMillis() - AgentState.attachTime));
                log.setEventType("activityDisplayTime");
                log.setControlId("");
                log.setExtra("");
                log.setDescription("");
                EventCache.insertEvent(log, "ir");
                firstActivityFlag = false;
            }
        } catch (Exception e) {
            Logger.error("enterOnWindowFocusChanged error!", e);
        }
    }

    public static void exitRadioGroupOnCheckChanged() {
        try {
            Logger.debug(System.currentTimeMillis() + "exitRadioGroupOnCheckChanged");
            // Depends on enterRadioGroupOnCheckChanged having set mTraceInfo and startClickTime.
            // If mTraceInfo is null, the exception is caught and logged.
            mTraceInfo.setStartTime(System.currentTimeMillis() - startClickTime);
            EventCache.insertEvent(mTraceInfo, "ir");
        }catch(Exception e){
            Logger.error("exitRadioGroupOnCheckChanged error!", e);
        }
    }

    public static String enterMethod = null;
    public static String lastExit = null;

    public static void enterAbsListViewOnScroll(Object force, AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        try {
            Logger.debug(System.currentTimeMillis() + " -- enterAbsListViewOnScroll");
            Logger.debug("target: " + force);
            Logger.debug("view: " + absListView);
            Logger.debug("firstVisibleItem:" + firstVisibleItem);
            Logger.debug("visibleItemCount:" + visibleItemCount);
            Logger.debug("totalItemCount:" + totalItemCount);

            // Cached so the next scroll-state record can describe the list position. The values
            // are those from the most recent onScroll, whichever list reported them.
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            mTotalItemCount = totalItemCount;
        } catch (Exception e) {
            Logger.error("enterAbsListViewOnScroll error!", e);
        }
    }

    public static void enterAbsListViewOnScrollStateChanged(Object force, AbsListView absListView, int scrollState) {
        try {
            startClickTime = System.currentTimeMillis();
            ActionRecord.tag = UUID.randomUUID().toString();
            Logger.debug(System.currentTimeMillis() + "enterAbsListViewOnScrollStateChanged");
            Logger.debug("target: " + force);
            Logger.debug("view: " + absListView);
            Logger.debug("scrollState:" + scrollState);

            // Held until exitAbsListViewOnScrollStateChanged sets the duration and stores it. Each
            // enter hook replaces the shared mTraceInfo and startClickTime, so the exit stores
            // whatever the latest enter built.
            mTraceInfo = new ActionRecord();
            mTraceInfo.setId(ActionRecord.tag);
            mTraceInfo.setTimestamp(startClickTime);
            mTraceInfo.setActivity(getCurActivity(absListView));
            mTraceInfo.setEventType("ListViewScroll");
            // The view id is stored in the event-count field.
            mTraceInfo.setEventCount(absListView.getId());
            mTraceInfo.setControlId(getCompName(absListView));
            mTraceInfo.setExtra("");
            mTraceInfo.setDescription("(scrollState = " + scrollState + ","
                    + "firstVisibleItem = " + mFirstVisibleItem + ","
                    + "visibleItemCount = " + mVisibleItemCount + ","
                    + "totalItemCount = " + mTotalItemCount + ")");
        } catch (Exception e) {
            Logger.error("enterAbsListViewOnScrollStateChanged error!", e);
        }
    }

    public static void exitAbsListViewOnScroll() {
        Logger.debug(System.currentTimeMillis() + "exitAbsListViewOnScroll");

    }

    public static void exitAbsListViewOnScrollStateChanged() {
        try {
            Logger.debug(System.currentTimeMillis() + "exitAbsListViewOnScrollStateChanged");
            mTraceInfo.setStartTime(System.currentTimeMillis() - startClickTime);
            EventCache.insertEvent(mTraceInfo, "ir");
        } catch (Exception e) {
            Logger.error("exitAbsListViewOnScrollStateChanged error!", e);
        }
    }

    public static void enterAdapterViewOnItemClick(Object force, AdapterView<?> parent, View view, int postion, long id) {
        try {
            startClickTime = System.currentTimeMillis();
            ActionRecord.tag = UUID.randomUUID().toString();
            Logger.debug(System.currentTimeMillis() + "enterAdapterViewOnItemClick");
            Logger.debug("target: " + force);
            Logger.debug("parent: " + parent);
            Logger.debug("view:" + view);
            Logger.debug("position:" + postion);
            Logger.debug("id:" + id);

            mTraceInfo = new ActionRecord();
            mTraceInfo.setId(ActionRecord.tag);
            mTraceInfo.setTimestamp(startClickTime);
            mTraceInfo.setActivity(getCurActivity(view));
            mTraceInfo.setEventType("ListViewClick");
            mTraceInfo.setEventCount(view.getId());
            mTraceInfo.setControlId(getCompName(view));
            mTraceInfo.setExtra("");
            mTraceInfo.setDescription("(positoin=" + postion + ",id =" + id + ")");
        } catch (Exception e) {
            Logger.error("enterAdapterViewOnItemClick error", e);
        }
    }

    public static void exitAdapterViewOnItemClick() {
        try {
            mTraceInfo.setStartTime(System.currentTimeMillis() - startClickTime);
            EventCache.insertEvent(mTraceInfo, "ir");
        } catch (Exception e) {
            Logger.error("exitAdapterViewOnItemClick error!", e);
        }
    }

    public static void enterCompoundButtonOnCheckChanged(Object force, CompoundButton buttonView, boolean isChecked) {
        try {
            startClickTime = System.currentTimeMillis();
            ActionRecord.tag = UUID.randomUUID().toString();
            Logger.debug(System.currentTimeMillis() + "enterCompoundButtonOnCheckChanged");
            Logger.debug("target:  " + force);
            Logger.debug("buttonView: " + buttonView);
            Logger.debug("isChecked:" + isChecked);
            mTraceInfo = new ActionRecord();
            mTraceInfo.setId(ActionRecord.tag);
            mTraceInfo.setTimestamp(startClickTime);
            mTraceInfo.setActivity(getCurActivity(buttonView));
            mTraceInfo.setEventType("CompoundButton");
            mTraceInfo.setEventCount(buttonView.getId());
            mTraceInfo.setControlId(getCompName(buttonView));

            int[] location = new int[2];
            buttonView.getLocationOnScreen(location);
            mTraceInfo.setExtra("");
            mTraceInfo.setDescription("((" + (int) (location[0] / AgentState.density + 0.5f) + "," + +(int) (location[1] / AgentState.density + 0.5f) + "),isChecked=" + isChecked + ")");
        } catch (Exception e) {
            Logger.error("enterCompoundButtonOnCheckChanged error", e);
        }
    }

    public static void exitCompoundButtonOnCheckChanged() {
        try {
            Logger.debug(System.currentTimeMillis() + "exitCompoundButtonOnCheckChanged");
            mTraceInfo.setStartTime(System.currentTimeMillis() - startClickTime);
            EventCache.insertEvent(mTraceInfo, "ir");
        } catch (Exception e) {
            Logger.error("exitCompoundButtonOnCheckChanged error!", e);
        }
    }

    public static void enterRadioGroupOnCheckChanged(Object force, RadioGroup group, int checkedId) {
        try {
            startClickTime = System.currentTimeMillis();
            ActionRecord.tag = UUID.randomUUID().toString();
            Logger.debug(System.currentTimeMillis() + "enterRadioGroupOnCheckChanged");
            Logger.debug("target:  " + force);
            Logger.debug("group: " + group);
            Logger.debug("checkedId:" + checkedId);

            mTraceInfo = new ActionRecord();
            mTraceInfo.setId(ActionRecord.tag);
            mTraceInfo.setTimestamp(startClickTime);
            mTraceInfo.setActivity(getCurActivity(group));
            mTraceInfo.setEventType("RadioGroup");
            mTraceInfo.setControlId(getCompName(group));
            mTraceInfo.setExtra("");
            int[] location = new int[2];
            group.getLocationOnScreen(location);
            mTraceInfo.setDescription("((" + (int) (location[0] / AgentState.density + 0.5f) + "," + +(int) (location[1] / AgentState.density + 0.5f) + ")" + "checkId=" + checkedId + ")");
        } catch (Exception e) {
            Logger.error("enterRadioGroupOnCheckChanged error!", e);
        }
    }

    public static void exitFragmentLifecycleMethod(Object fragment, String name) {
        try {
            String baseName = fragment.toString() + name;
            if (baseName.equals(lastExit)) {
                Logger.debug(baseName + " repeat from baseObj");
                return;
            }
            lastExit = baseName;
            enterMethod = null;

            Logger.debug("[" + System.currentTimeMillis() + "]exitFragmentLifecycleMethod");
            Logger.debug("target: " + fragment);
            Logger.debug("method: " + name);

            ActionRecord log = new ActionRecord();
            // Uses ActionRecord.tag, so an interaction hooked between fragment enter and exit
            // gives this record that interaction's id.
            log.setId(ActionRecord.tag);
            log.setTimestamp(startFragmentLifeTime);
            log.setActivity(formatCurPage(fragment.toString()));
            log.setStartTime(System.currentTimeMillis() - startFragmentLifeTime);
            log.setEventType(name);
            log.setControlId("");
            log.setExtra("");
            log.setDescription("");
            EventCache.insertEvent(log, "ir");
        } catch (Exception e) {
            Logger.error("exitFragmentLifecycleMethod error!", e);
        }
    }

    public static void enterSeekBarOnProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    public static void exitSeekBarOnProgressChanged() {

    }

    public static void enterSeekBarOnStartTrackingTouch(SeekBar seekBar) {

    }

    public static void exitSeekBarOnStartTrackingTouch() {

    }

    public static void enterSeekBarOnStopTrackingTouch(SeekBar seekBar) {

    }

    public static void exitSeekBarOnStopTrackingTouch() {

    }

    public static void enterOnKeyDown(Object activity, int keyCode, KeyEvent event) {
        try {
            startClickTime = System.currentTimeMillis();
            ActionRecord.tag = UUID.randomUUID().toString();
            Logger.debug("[" + System.currentTimeMillis() + "]enterOnKeyDown");
            Logger.debug("target: " + activity);
            Logger.debug("target instanceof Activity: " + (activity instanceof Activity));
            Logger.debug("keyCode: " + keyCode);
            Logger.debug("event: " + event);

            mTraceInfo = new ActionRecord();
            mTraceInfo.setId(ActionRecord.tag);
            mTraceInfo.setTimestamp(startClickTime);
            mTraceInfo.setActivity(formatCurPage(activity.toString()));
            mTraceInfo.setEventType("Physical Button");
            // Key events have no view, so the key code stands in for the control id and the page
            // comes from the activity's toString().
            mTraceInfo.setEventCount(event.getKeyCode());
            mTraceInfo.setControlId("KeyEvent(keyCode=" + event.getKeyCode() + ")");
            mTraceInfo.setExtra("");
            mTraceInfo.setDescription("(" + event.toString() + ")");
        } catch (Exception e) {
            Logger.error("enterOnKeyDown error!", e);
        }
    }

    public static void exitOnKeyDown() {
        try {
            mTraceInfo.setStartTime(System.currentTimeMillis() - startClickTime);
            EventCache.insertEvent(mTraceInfo, "ir");
        } catch (Exception e) {
            Logger.error("exitOnKeyDown error!", e);
        }
    }

    public static void enterViewOnClick(Object activity, View view) {
        try {
            startClickTime = System.currentTimeMillis();
            ActionRecord.tag = UUID.randomUUID().toString();
            Logger.debug("[" + System.currentTimeMillis() + "]enterViewOnClick");
            Logger.debug("target: " + activity.toString());
            Logger.debug("view: " + view.getId());

            mTraceInfo = new ActionRecord();
            mTraceInfo.setId(ActionRecord.tag);
            mTraceInfo.setTimestamp(startClickTime);
            mTraceInfo.setActivity(getCurActivity(view));
            mTraceInfo.setEventType("ButtonClick");
            mTraceInfo.setEventCount(view.getId());
            mTraceInfo.setControlId(getCompName(view));
            mTraceInfo.setExtra("");
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Converts screen pixels to dp, rounded by adding 0.5 and truncating. For example,
            // with density 3.0, 541 px gives 180.33 + 0.5, which is 180, and 542 px gives 180.67 +
            // 0.5, which is 181.
            mTraceInfo.setDescription("(" + (int) (location[0] / AgentState.density + 0.5f) + "," + +(int) (location[1] / AgentState.density + 0.5f) + ")");
        } catch (Exception e) {
            Logger.error("enterViewOnClick error!", e);
        }
    }

    public static void exitViewOnClick() {
        try {
            final long clickTime = System.currentTimeMillis() - startClickTime;
            Logger.debug("click interval " + clickTime);
            mTraceInfo.setStartTime(clickTime);
            EventCache.insertEvent(mTraceInfo, "ir");
        } catch (Exception e) {
            Logger.error("exitViewOnClick error!", e);
        }
    }

    /**
     * hook attachBaseContext()，记录时间
     */
    public static void enterAttachBaseContext() {
        // Zero point for the first-screen time measured in enterOnWindowFocusChanged.
        AgentState.attachTime = System.currentTimeMillis();
        Logger.debug("enterAttachBaseContext");
    }

    public static void exitOnWindowFocusChanged(Object activity) {
        Logger.debug("exitOnWindowFocusChanged");
    }

    /**
     * Returns the simple name after the last dot. Nested classes keep their "Outer$Inner" form.
     * Null gives "".
     */
    public static String getCompType(View view) {
        String clazz = "";
        if (view == null) {
            return clazz;
        }
        clazz = view.getClass().getName();
        if (clazz.contains(".")) {
            clazz = clazz.substring(clazz.lastIndexOf(".") + 1);
        }
        Logger.debug("===>> 点击组件的类型是：" + clazz);
        return clazz;
    }

    public static String getTopActivityName(Activity activity) {
        try {
            return activity != null ? activity.getClass().getName() + "" : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When the view's context is not an Activity itself, for example a wrapper context, the view's
     * own class name is returned instead. Null gives "".
     */
    public static String getCurActivity(View view) {
        if (view == null) {
            return "";
        }

        Context context = view.getContext();
        if (context instanceof Activity) {
            String currName = getTopActivityName((Activity) context);
            if (currName != null) {
                return currName;
            }
        }
        return view.getClass().getName();
    }

    public static void removeTextChangedListener(Object component, TextWatcher watch) {
        // Watchers that were never wrapped, or non-EditText components, are removed directly as
        // given.
        if (component == null || !(component instanceof EditText) || (watch instanceof MyTextWatcher) || !initialized(watch)) {
            if (component != null) {
                try {
                    Method method = component.getClass().getMethod("removeTextChangedListener", new Class[]{TextWatcher.class});
                    method.setAccessible(true);
                    method.invoke(component, new Object[]{watch});
                } catch (Exception e) {
                    Logger.error("removeTextChangedListener error!", e);
                }
            }
            return;
        }

        // If no wrapper matches this EditText, the raw watcher is removed instead.
        MyTextWatcher wrapper = getMyTextWatcher(component, watch);
        ((EditText) component).removeTextChangedListener(wrapper != null ? wrapper : watch);
    }

    /**
     * Masking keeps only the class and variation bits, so flags such as
     * TYPE_TEXT_FLAG_NO_SUGGESTIONS do not hide a password variation. The transformation check
     * also covers fields masked by setTransformationMethod without a password input type.
     */
    private static boolean isPasswordInput(EditText et) {
        int variation = et.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                || et.getTransformationMethod() instanceof PasswordTransformationMethod;
    }

    /**
     * Forwards every callback to the wrapped watcher. Only afterTextChanged also records an event.
     */
    public static class MyTextWatcher implements TextWatcher {
        public TextWatcher impl;
        public EditText et;

        public MyTextWatcher(Object component, TextWatcher watcher) {
            this.et = (EditText) component;
            this.impl = watcher;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            impl.beforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            impl.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The record is built and stored before the wrapped watcher runs, and no duration is
            // set on it.
            startClickTime = System.currentTimeMillis();
            ActionRecord.tag = UUID.randomUUID().toString();

            Logger.debug("[" + System.currentTimeMillis() + "]editText");
            Logger.debug("editText: " + impl.toString());
            Logger.debug("editText: " + et.getId());

            mTraceInfo = new ActionRecord();
            mTraceInfo.setId(ActionRecord.tag);
            mTraceInfo.setTimestamp(startClickTime);
            mTraceInfo.setActivity(getCurActivity(et));
            mTraceInfo.setEventType("EditText");
            mTraceInfo.setEventCount(et.getId());
            mTraceInfo.setControlId(getCompName(et));
            mTraceInfo.setExtra("");
            final int[] location = new int[2];
            et.getLocationOnScreen(location);
            // Typed text goes into the description only when the field is not a password field.
            mTraceInfo.setDescription("(" + (int) (location[0] / AgentState.density + 0.5f) + "," + +(int) (location[1] / AgentState.density + 0.5f) + ")" + (isPasswordInput(et) ? "" : s.toString()));
            EventCache.insertEvent(mTraceInfo, "ir");

            impl.afterTextChanged(s);
        }
    }

}
