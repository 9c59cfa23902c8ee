/*
 * Configures and starts the XraySDK crash and performance monitor. init applies one fixed setup in
 * a single call. XrayBuilder instead collects each setting in a field and applies them in build.
 * Both paths start the SDK first, then set block catching, native crash handling, daily upload
 * limits and screenshot collection. setChannel only forwards a channel name.
 */
package com.baidu.hmi.common;

import android.app.Application;

import com.baidu.xray.agent.XraySDK;
import com.blankj.utilcode.util.DeviceUtils;

public class Xray {


    public static void init(String token, Application application) {

        // The device's Android ID serves as the cuid, and 2 is passed as the logcat level.
        XraySDK.withApplicationToken(token).setLogcatLevel(2).setCuid(DeviceUtils.getAndroidID()).start(application);
        XraySDK.enableBlockCatch(-1);
        // The block threshold is 3000 ms, using the unit given in the builder's setter comment.
        XraySDK.setBlockThreshold(3000);
        XraySDK.openNativeCrashHandler();
        // The same value, -1, is passed for all three daily upload limits, as it is for
        // enableBlockCatch above.
        XraySDK.setUploadLimitOfSameCrashInOneday(-1);
        XraySDK.setUploadLimitOfCrashInOneday(-1);
        XraySDK.setUploadLimitOfAnrInOneday(-1);
        XraySDK.setCollectScreenshot(true);
    }


    public static void setChannel(String channel){
        XraySDK.setChannel(channel);
    }

    /**
     * Because this is an inner, non-static class, it must be created through an Xray instance, as
     * in new Xray().new XrayBuilder(). Each setter returns this, so calls can be chained before
     * build.
     */
    public class XrayBuilder {
        /**
         * The fields are public and may also be set directly. Any field left unset keeps its Java
         * default (null, 0 or false), and build passes that value on unchanged.
         */
        public String appKey;
        public int logcatLevel;
        public String cuid;
        public int blockCatch;
        public int blockThreadhold;
        public boolean openNativeCrash;
        public int uploadLimitOfSameCrash;
        public int uploadLimitOfCrash;
        public int uploadLimitAnr;
        public boolean collectScreentshot;


        /**
         * 设置应用的token
         */
        public XrayBuilder appKey(String key) {
            this.appKey = key;
            return this;
        }

        /***
         * 设置Log.d等日志的写入等级
         */
        public XrayBuilder logLevel(int logLevel) {
            this.logcatLevel = logLevel;
            return this;
        }

        /***
         * 设置是否进行block回溯
         */
        public XrayBuilder blockCatch(int blockCatch) {
            this.blockCatch = blockCatch;
            return this;
        }

        /**
         * 设置block的阈值,单位毫秒
         */
        public XrayBuilder blockThreadhold(int blockThreadhold) {
            this.blockThreadhold = blockThreadhold;
            return this;
        }


        /***
         * 设置通用唯一识别码cuid
         */
        public XrayBuilder cuid(String cuid) {
            this.cuid = cuid;
            return this;
        }

        /**
         * true 打开Native crash的捕获开关，false不打开。
         */
        public XrayBuilder openNativeCrash(boolean openNativeCrash) {
            this.openNativeCrash = openNativeCrash;
            return this;
        }

        /***
         * 设置相同crash一天的上报次数上限。
         */
        public XrayBuilder uploadLimitOfSameCrash(int num) {
            this.uploadLimitOfSameCrash = num;
            return this;
        }

        /**
         * 设置单日crash上报次数上限。
         */
        public XrayBuilder uploadLimitOfCrash(int uploadLimitCrash) {
            this.uploadLimitOfCrash = uploadLimitCrash;
            return this;
        }

        /**
         * 设置单日Anr上报次数上限。
         */
        public XrayBuilder uploadLimitAnr(int uploadLimitAnr) {
            this.uploadLimitAnr = uploadLimitAnr;
            return this;
        }

        /**
         * 是否收集截屏信息
         */
        public XrayBuilder collectScreentshot(boolean mCollectScreentshot) {
            this.collectScreentshot = mCollectScreentshot;
            return this;
        }

        /**
         * Applies the collected settings, starting the SDK before the other settings are applied,
         * as init does. The cuid field is used when set, else the Android ID. The
         * native crash handler is only opened when openNativeCrash is true.
         */
        public void build(Application application) {
            XraySDK.withApplicationToken(appKey).setLogcatLevel(logcatLevel).setCuid(cuid != null ? cuid : DeviceUtils.getAndroidID()).start(application);
            XraySDK.enableBlockCatch(blockCatch);
            XraySDK.setBlockThreshold(blockThreadhold);
            if (openNativeCrash){
                XraySDK.openNativeCrashHandler();
            }
            XraySDK.setUploadLimitOfSameCrashInOneday(uploadLimitOfSameCrash);
            XraySDK.setUploadLimitOfCrashInOneday(uploadLimitOfCrash);
            XraySDK.setUploadLimitOfAnrInOneday(uploadLimitAnr);
            XraySDK.setCollectScreenshot(collectScreentshot);
        }


    }
}
