/*
 * Base activity that feeds two monitoring SDKs. Each touch goes to XraySDK's URL and behavior
 * recorders before normal dispatch. onResume and onPause mark page start and end in StatService
 * under getPageName. Lifecycle and focus overrides are wrapped in XrayTraceInstrument enter and
 * exit calls, with the superclass call between them.
 */
package com.baidu.hmi.common;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.mobstat.StatService;
import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

@Instrumented
public class HmiBaseActivity extends AppCompatActivity {


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        XraySDK.urlRecordEvent(ev, this);
        XraySDK.behaviorRecordEvent(ev, this);


        return super.dispatchTouchEvent(ev);
    }

    /**
     * Used as the StatService page name. Subclasses may override it, but it should return the same
     * value in onResume and onPause so the start and end events pair up.
     */
    public String getPageName() {
        return getLocalClassName();
    }

    @Override
    public void onPause() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onPause");
        super.onPause();

        StatService.onPageEnd(this, getPageName());
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onPause");
    }

    @Override
    public void onResume() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onResume");
        super.onResume();

        StatService.onPageStart(this, getPageName());
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onResume");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

}
