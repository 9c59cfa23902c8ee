package com.baidu.adt.hmi.taxihailingandroid;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class TaxiApplication extends Application {

    private static TaxiApplication sInstance;

    public static TaxiApplication getApplication() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Utils.init(this);
    }
}
