/*
 * Dumps the device's current Configuration as text by reflecting over its public instance fields,
 * writing one "name: value" line per field, for example "fontScale: 1.0".
 */
package com.baidu.xray.agent.collect;

import android.content.Context;
import android.content.res.Configuration;

import com.baidu.xray.agent.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 收集设备 Configuration 的所有非静态字段
 */

public class ConfigInfo {
    public static String getConfigInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            Configuration conf = context.getResources().getConfiguration();
            Field[] fields = conf.getClass().getFields();
            for (Field field : fields) {
                try {
                    // getFields also returns static constants, which are skipped so that only
                    // per-instance settings are printed.
                    if (!Modifier.isStatic(field.getModifiers())) {
                        String name = field.getName();
                        sb.append(name).append(": ").append(field.get(conf)).append('\n');
                    }
                } catch (IllegalArgumentException e) {
                    Logger.error("Failed to inspect device configuration: " + conf, e);
                } catch (IllegalAccessException e) {
                    Logger.error("Failed to inspect device configuration: " + conf, e);
                }
            }
        } catch (RuntimeException e) {
            // A failure outside the per-field handlers, such as one while reading the
            // configuration, ends the loop and returns the lines built so far, possibly none.
            Logger.error("getConfigInfo", e);
        }

        return sb.toString();
    }
}
