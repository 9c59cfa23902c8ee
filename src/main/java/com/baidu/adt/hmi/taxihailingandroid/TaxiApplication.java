package com.baidu.adt.hmi.taxihailingandroid;

import android.app.Application;

import com.baidu.adt.hmi.taxihailingandroid.log.HLog;
import com.baidu.hmi.common.Xray;
import com.blankj.utilcode.util.Utils;

public class TaxiApplication extends Application {

    private static TaxiApplication sInstance;

    public static TaxiApplication getApplication() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run from the init calls below can already reach getApplication().
        sInstance = this;
        // Before anything that uses utilcode helpers such as SPUtils or Utils.getApp().
        Utils.init(this);
        // The performance agent; its token and channel are settings (system properties), as are
        // the collector's base URL and RSA key that the agent reads (xray.baseUrl, xray.rsaPublicKey).
        Xray.init(System.getProperty("xray.token", ""), this);
        Xray.setChannel(System.getProperty("xray.channel", "default"));
        HLog.initLog();
    }
}
