/*
 * Holds one process's share of power, CPU and memory over a time span, and reports it as a
 * positional JSON array for the harvest pipeline; it has no log form.
 */
package com.baidu.xray.agent.battery;

import org.json.JSONArray;
import org.json.JSONException;

import com.baidu.xray.agent.harvest.model.Reportable;

public class BatteryRecord implements Reportable {
    public static final String TAG = "c";
    //时间轴上的开始时间
    public long startTime;
    //时间轴上的结束时间
    public long endTime;
    //当前进程
    public String processName;
    //进程耗电百分比
    public double powerPercent;
    //进程cpu消耗百分比
    public double cpuPercent;
    //进程内存消耗百分比
    public double memoryPercent;

    public BatteryRecord() {

    }


    @Override
    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(processName);
        jsonArray.put(startTime);
        jsonArray.put(endTime);
        try {
            jsonArray.put(Double.parseDouble(BatteryUtils.formatPower(cpuPercent)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonArray.put(Double.parseDouble(BatteryUtils.formatPower(memoryPercent)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonArray.put(Double.parseDouble(BatteryUtils.formatPower(powerPercent)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }


    @Override
    public String toLogString() {
        // Returns null, so this record has no log form.
        return null;
    }

    public void setStartTime(long timeStamp) {
        this.startTime = timeStamp;
    }

    public void setCpuPercent(double cpu) {
        this.cpuPercent = cpu;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMemoryPercent(double memory) {
        this.memoryPercent = memory;
    }

    public void setPowerPercent(double powerPercent) {
        this.powerPercent = powerPercent;
    }

    public void setProcessName(String processName){
        this.processName = processName;
    }
}
