/*
 * Adds an app's CPU energy estimate to the holder's CPU usage record. It combines the app's
 * per-core CPU times with each core's frequency time ratios and base powers from
 * BatteryUtils.getCpuInfos.
 */
package com.baidu.xray.agent.battery;

import android.content.Context;

import com.baidu.xray.agent.util.Logger;

import java.util.ArrayList;

public class CpuPowerCalculator extends PowerCalculator
{
    /**
     * Context used to read and store the per-core info in preferences.
     */
    public Context mContext;
    
    public CpuPowerCalculator(final Context argContext) {
        this.mContext = argContext;
    }
    
    /**
     * The holder's CPU usage must already hold per-core times; with none, nothing is added.
     */
    @Override
    public void calculate(final BatteryHolder holder) {
        final ArrayList<CpuStaticsInfo> cpuInfoList = BatteryUtils.getCpuInfos(this.mContext);
        // Requires more than one core entry, so a list holding a single core adds no load.
        if (holder.getAppCpuUsage() != null && cpuInfoList != null && cpuInfoList.size() > 1) {
            final long[] cpuIndexTimeArray = holder.getAppCpuUsage().getCoreCpuTimes();
            // Cores beyond the shorter of the time array and the info list are ignored.
            for (int i = 0; i < cpuIndexTimeArray.length && i < cpuInfoList.size(); ++i) {
                final ArrayList<Double> cpuFreqBasePowerList = cpuInfoList.get(i).getCpuFreqBasePowers();
                final ArrayList<Double> cpuFreqTimeRatioList = cpuInfoList.get(i).getCpuTimeRatios();
                Logger.debug("CpuPowerCalculator", "CpuPowerCalculator : cpuIndexTime" + i + " : " + cpuIndexTimeArray[i]);
                for (int j = 0; j < cpuFreqTimeRatioList.size(); ++j) {
                    Logger.debug("CpuPowerCalculator", "CpuPowerCalculator : cpuFreqTimeRatioList.get" + j + " : " + cpuFreqTimeRatioList.get(j));
                    Logger.debug("CpuPowerCalculator", "CpuPowerCalculator : cpuFreqBasePowerList.get" + j + " : " + cpuFreqBasePowerList.get(j));
                    // Share of the core's time at this frequency times its base power, converted to an hourly figure
                    final double cpuFreqPower = cpuFreqTimeRatioList.get(j) * cpuIndexTimeArray[i] * cpuFreqBasePowerList.get(j) / 3600000.0;
                    holder.getAppCpuUsage().addCpuLoad(cpuFreqPower);
                }
            }
        }
        // This line runs only when getAppCpuUsage() is not null.
        if (holder.getAppCpuUsage() != null) {
            Logger.debug("CpuPowerCalculator", "CpuPowerCalculator : " + BatteryUtils.formatPower(holder.getAppCpuUsage().getCpuLoad()));
        }
    }
}
