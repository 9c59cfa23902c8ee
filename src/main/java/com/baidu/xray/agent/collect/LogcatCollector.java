/*
 * Runs the logcat command for recent time-stamped lines and keeps only those tagged with this
 * process id. The kept lines go into a RetentionLimit sized from the agent's retention config,
 * whose text is returned. A separate thread drains the command's error output while the calling
 * thread reads standard output.
 */
package com.baidu.xray.agent.collect;

import android.os.Build;

import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.util.RetentionLimit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogcatCollector {

    public static String collectLogcat() {
        int myPid = android.os.Process.myPid();
        String myPidStr = null;
        if (myPid > 0) {
            // With the time format each line carries the writer's pid just before "):", as in
            // "D/Tag( 1234): msg", so pid 1234 gives the filter text "1234):".
            myPidStr = Integer.toString(myPid) + "):";
        }
        final List<String> commandLine = new ArrayList<String>();
        commandLine.add("logcat");
        final List<String> options = new ArrayList<String>();
        options.addAll(Arrays.asList("-t", String.valueOf(XraySDK.getAgentConfig()
                .getRetentionConfig().getLimit()), "-v", "time"));
        int timeIndex = options.indexOf("-t");
        // Removing the value at timeIndex + 1 before removing "-t" keeps timeIndex pointing at
        // "-t" for the second removal.
        if ((timeIndex > -1) && (timeIndex < options.size()) && (Build.VERSION.SDK_INT < 8)) {
            //below API level 8 the -t option is not used, dump the whole log with -d instead
            options.remove(timeIndex + 1);
            options.remove(timeIndex);
            options.add("-d");
        }

        final RetentionLimit logLines = new RetentionLimit(XraySDK.getAgentConfig()
                .getRetentionConfig().getLimit());

        commandLine.addAll(options);
        try {
        	final Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
        	Reader reader1 = new InputStreamReader(process.getInputStream());
        	final BufferedReader reader = new BufferedReader(reader1, 8192);
            //we have to read error stream to avoid deadlock
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream err = process.getErrorStream();
                        byte[] buffer = new byte[8192];
                        // Discards every stderr byte until end of stream; the content itself is
                        // never used.
                        while (err.read(buffer) >= 0) { }
                    } catch (IOException e) {
                        Logger.error("dummy", e);
                    }
                }

            }).start();

            String line = null;
            while ((line = reader.readLine()) != null) {
                // If the pid was not positive no filter text exists and every line is kept.
                if ((myPidStr != null) && (!line.contains(myPidStr))) {
                    continue;
                }
                logLines.add(line + "\n");
            }
        } catch (IOException e) {
            // An exec or read failure still returns whatever lines were gathered before it.
            Logger.error("collectLogCat failed.", e);
        }
        return logLines.toString();
    }
}
