package com.baidu.adt.hmi.taxihailingandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherStartsTheApp() {
        TaxiApplication app = (TaxiApplication) RuntimeEnvironment.getApplication();
        assertEquals(app, TaxiApplication.getApplication());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity first = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(!first.isFinishing());
    }

    @Test
    public void clearTopReturnFinishesTheApp() {
        Intent back = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(Robolectric.buildActivity(MainActivity.class, back).setup().get().isFinishing());
    }
}
