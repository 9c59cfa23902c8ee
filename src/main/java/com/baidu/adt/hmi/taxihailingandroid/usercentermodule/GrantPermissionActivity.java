/*
 * Asks the user for storage and location permissions. onCreate always writes key_per_grant = 1 to
 * shared preferences; below API 23 it finishes at once, and on API 23+ it records which of the
 * three permissions are still missing and wires the open button. The button requests only the
 * missing permissions through PermissionUtils and finishes whether they are granted or denied, or
 * finishes at once if none are missing.
 */
package com.baidu.adt.hmi.taxihailingandroid.usercentermodule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.baidu.adt.hmi.taxihailingandroid.BaseActivity;
import com.baidu.adt.hmi.taxihailingandroid.R;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class GrantPermissionActivity extends BaseActivity {

    public List<String> deniedForeveList;
    /**
     * Holds only the permissions that init found not granted.
     */
    public ArrayList<String> permissionsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Written before the version check, so the flag is stored on every launch, including ones
        // that finish at once.
        SPUtils.getInstance().put("key_per_grant", 1);
        if (Build.VERSION.SDK_INT >= 23) {
            init();
            findViewById(R.id.open_btn).setOnClickListener(v -> requestPermission());
        } else {
            finish();
        }
    }

    /**
     * Called only on API 23+, where checkSelfPermission is available; granted permissions are left
     * out of the request.
     */
    private void init() {
        String[] permissionStrings = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        permissionsList = new ArrayList<>();
        deniedForeveList = new ArrayList<>();
        for (String permission : permissionStrings) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void requestPermission() {
        if (!permissionsList.isEmpty()) {
            // The array is sized to the list, so toArray fills it and returns it.
            String[] strings = new String[permissionsList.size()];
            PermissionUtils.permission(permissionsList.toArray(strings))
                    .callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // Both callbacks close the screen, so the user leaves whether the
                            // permissions were granted or not.
                            finish();
                        }

                        @Override
                        public void onDenied() {
                            finish();
                        }
                    }).request();
        } else {
            finish();
        }
    }


    @Override
    public int getContentViewId() {
        return R.layout.activity_permission_grant;
    }

    @Override
    public boolean showTitleBar() {
        return false;
    }
}
