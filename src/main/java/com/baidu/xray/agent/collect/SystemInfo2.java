/*
 * Answers basic system questions. It gets the processor count from the runtime, and it judges from
 * ls -l output whether an executable su binary is present in /system/bin or /system/xbin.
 */
package com.baidu.xray.agent.collect;

import com.baidu.xray.agent.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemInfo2 {

    public static int getCpuCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    // 0代表未ROOT，1代表ROOT
    public static int isRooted() {
        int rootResult = 0;
        // Each path must both exist and pass isExecutable; a match at either path returns 1.
        if (new File("/system/bin/su").exists()
                && isExecutable("/system/bin/su")) {
            rootResult = 1;

        } else if (new File("/system/xbin/su").exists()
                && isExecutable("/system/xbin/su")) {
            rootResult = 1;
        }
        return rootResult;
    }

    public static boolean isExecutable(String file) {
        Process p = null;
        boolean flag = false;
        try {
            String cmd = "ls -l " + file;
            p = Runtime.getRuntime().exec(cmd);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = in.readLine();
            Logger.debug("[isExecutable] " + str);
            // In ls -l output the fourth character is the owner's execute bit. "-rwsr-xr-x" gives
            // 's' and "-rwxr-xr-x" gives 'x', and both return true, while "-rw-r--r--" gives '-'
            // and returns false.
            if ((str != null) && (str.length() >= 4)) {
                char flagChar = str.charAt(3);
                if ((flagChar == 's') || (flagChar == 'x')) {
                    flag = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed even when reading fails, and an IOException leaves the
            // result false.
            if (p != null) {
                p.destroy();
            }
        }
        return flag;
    }
}
