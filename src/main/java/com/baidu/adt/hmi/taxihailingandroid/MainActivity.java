package com.baidu.adt.hmi.taxihailingandroid;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.baidu.adt.hmi.taxihailingandroid.hailingordermodule.hailingmain.HailingMainActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.GrantPermissionActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.GuideActivity;
import com.baidu.adt.hmi.taxihailingandroid.usercentermodule.login.LoginPhoneActivity;
import com.baidu.adt.hmi.taxihailingandroid.utils.Config;
import com.baidu.adt.hmi.taxihailingandroid.utils.Util;
import com.baidu.adt.hmi.taxihailingandroid.utils.DialogUtils;
import com.blankj.utilcode.util.SPUtils;

/**
 * The launcher. It stays at the bottom of the task and sends the user to the first screen that
 * applies; when HailingMainActivity.exit() brings it back with FLAG_ACTIVITY_CLEAR_TOP, it
 * finishes, and so the app exits.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Matched only in onActivityResult below.
     */
    private static final int REQUEST_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started anew by the exit intent: it finishes at once and opens no screen.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
            return;
        }
        // First step: the user agreement, until it is accepted once; the time (in seconds) is
        // stored and later sent with the profile.
        if (SPUtils.getInstance().getLong(Config.KEY_APP_AGREEMENT_TIME) <= 0) {
            DialogUtils.getAgreeMentDialog(this, v -> {
                // Seconds since the epoch: 1,700,000,000,123 ms is stored as 1,700,000,000. Any
                // value above 0 skips the agreement next time.
                SPUtils.getInstance().put(Config.KEY_APP_AGREEMENT_TIME, System.currentTimeMillis() / 1000);
                next();
            });
            // Nothing opens until the user accepts; next() runs only from the dialog's callback.
            return;
        }
        next();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The exit intent reaches this running instance here rather than in onCreate.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }
    }

    /**
     * Opens the next screen of the first launch or the home screen. GrantPermissionActivity
     * finishes itself without a next screen, so this runs again when it returns.
     */
    private void next() {
        // -1 is the default when the key was never stored, so any stored value skips the
        // permission screen.
        if (SPUtils.getInstance().getInt(Config.KEY_PERMISSION_GRANTED, -1) == -1) {
            startActivityForResult(new Intent(this, GrantPermissionActivity.class), REQUEST_PERMISSION);
        } else if (Util.showGuide()) {
            startActivity(new Intent(this, GuideActivity.class));
        } else if (Util.notLogin()) {
            LoginPhoneActivity.startNewActivity(this, true);
        } else {
            startActivity(new Intent(this, HailingMainActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION) {
            // Any result, cancel included, runs the routing again; the stored key then decides
            // whether the permission screen opens once more.
            next();
        }
    }
}
