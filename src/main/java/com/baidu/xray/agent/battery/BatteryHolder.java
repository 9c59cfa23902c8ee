/*
 * Pairs one AppCpuUsageInfo with one TrafficStats2 so both can be passed together; the public
 * fields stay null until their setters run.
 */
package com.baidu.xray.agent.battery;

public class BatteryHolder {
    public AppCpuUsageInfo appCpuUsage;
    public TrafficStats2 batteryInfo;

    public BatteryHolder(){

    }


    public void setAppCpuUsage(AppCpuUsageInfo appCpuUsage) {
        this.appCpuUsage = appCpuUsage;
    }

    public void setBatteryInfo(TrafficStats2 batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public AppCpuUsageInfo getAppCpuUsage() {
        return appCpuUsage;
    }

    public TrafficStats2 getBatteryInfo() {
        return batteryInfo;
    }
}
