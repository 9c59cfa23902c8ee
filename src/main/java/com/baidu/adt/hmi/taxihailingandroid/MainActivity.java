package com.baidu.adt.hmi.taxihailingandroid;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. It stays at the bottom of the task and sends the user to the first screen that
 * applies; when HailingMainActivity.exit() brings it back with FLAG_ACTIVITY_CLEAR_TOP, it
 * finishes, and so the app exits.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
            return;
        }
        next();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }
    }

    /** Opens the next screen of the first launch or the home screen. */
    private void next() {
    }
}
