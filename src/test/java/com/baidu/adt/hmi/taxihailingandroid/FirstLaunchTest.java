package com.baidu.adt.hmi.taxihailingandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.GrantPermissionActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.GuideActivity;
import com.baidu.adt.hmi.taxihailingandroid.utils.Config;
import com.blankj.utilcode.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The first launch from the launcher, once the agreement is accepted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstLaunchTest {

    @Test
    public void permissionPromptShowsOnceThenTheLaunchGoesOn() throws Exception {
        // SPUtils keeps its preferences across tests.
        SPUtils.getInstance().clear(true);
        SPUtils.getInstance().put(Config.KEY_APP_AGREEMENT_TIME, System.currentTimeMillis() / 1000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent prompt = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(GrantPermissionActivity.class.getName(), prompt.getComponent().getClassName());
        // The user allows storage and location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Activity grant = Robolectric.buildActivity(GrantPermissionActivity.class, prompt).setup().get();
        AppStart.screen(grant, 1);
        grant.findViewById(R.id.open_btn).performClick();
        assertTrue(grant.isFinishing());
        assertEquals(1, SPUtils.getInstance().getInt(Config.KEY_PERMISSION_GRANTED));
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, null);
        assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
