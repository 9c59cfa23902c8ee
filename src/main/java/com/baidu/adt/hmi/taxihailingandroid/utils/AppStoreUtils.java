package com.baidu.adt.hmi.taxihailingandroid.utils;

import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.Utils;

public class AppStoreUtils {

    /**
     * A market intent for the package's store page, or null when no installed store app answers it.
     */
    public static Intent getAppStoreIntent(String pkg) {
        // The package name goes unescaped into the market URI.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // Lets callers start it from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(Utils.getApp().getPackageManager()) == null) {
            return null;
        }
        return intent;
    }
}
