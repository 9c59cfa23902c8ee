/*
 * Reads a numeric operator code from the subscriber id, using a TelephonyManager that init fetches
 * once from the given context.
 */
package com.baidu.xray.agent.collect;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.xray.agent.util.Logger;

public class MemoryInfo {

    public static TelephonyManager telephonyManager;

    public static int getOperatorCode() {

        // -1 is returned when the subscriber id is missing or unparsable, or when the manager is
        // absent, since every exception here is caught.
        int mcc = -1;
        try {
            String imsi = telephonyManager.getSubscriberId();
            if (imsi == null || imsi.length() == 0) {
                return mcc;
            }

            Logger.info("iMSI = " + imsi);
            String mccStr;
            // Keeps the first five characters, or the whole id if it is shorter, before parsing.
            if (imsi.length() >= 5) {
                mccStr = imsi.substring(0, 5);
            } else {
                mccStr = imsi;
            }

            mcc = Integer.parseInt(mccStr);
        } catch (Exception e) {
            Logger.warn("Get Providers Number Exception!!");
        }
        return mcc;
    }

    public static void init(Context context) {
        initTelephonyManager(context);
    }

    public static void initTelephonyManager(Context context) {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
        }
    }

}
