/*
 * Turns per-network byte counts into power estimates. The constructor reads the active wifi and
 * radio currents from the device power profile and precomputes a factor for each. calculate
 * applies those factors to the holder's traffic deltas and stores the powers back on its
 * TrafficStats2.
 */
package com.baidu.xray.agent.battery;

import android.content.Context;

import com.baidu.xray.agent.util.Logger;

public class TrafficPowerCalculator extends PowerCalculator {

    public final double wifiCurrentMa;

    public final double radioCurrentMa;

    public double wifiPowerAvg = 0;
    public double radioPowerAvg = 0;

    public TrafficPowerCalculator(Context context) {
        super();
        wifiCurrentMa = BatteryUtils.getPowerFromProfile(context, "wifi", "wifi.active");
        radioCurrentMa = BatteryUtils.getPowerFromProfile(context, "radio", "radio.active");

        wifiPowerAvg = computeWifiPowerAvg();
        radioPowerAvg = computeRadioPowerAvg();

        Logger.d(TAG, "calculateApp : mRxCurrentMa : " + wifiCurrentMa);
        Logger.d(TAG, "calculateApp : mPowerRadioOn : " + radioCurrentMa);
        Logger.d(TAG, "calculateApp : mWifiPowerAv : " + wifiPowerAvg);
        Logger.d(TAG, "calculateApp : mRadioPowerAv : " + radioPowerAvg);

    }


    /**
     * Computed once in the constructor from the profile current; calculate also divides by 2048 on
     * top of this factor.
     */
    private double computeWifiPowerAvg() {
        return wifiCurrentMa / 3600.0 / 61.03515625;
    }

    private double computeRadioPowerAvg() {
        return radioCurrentMa / 3600.0 / 12.20703125;
    }


    public void calculate(final BatteryHolder holder) {

        TrafficStats2 stats = holder.getBatteryInfo();

        // wifiTotal holds the delta written by TrafficStats2.updateFrom rather than the raw
        // counters, so the power covers only the interval since the previous update.
        double wifiBytesDelta = Double.valueOf(stats.getWifiTotal());
        stats.setWifiPower(wifiBytesDelta * wifiPowerAvg / 2048.0);

        double mobileBytesDelta = Double.valueOf(stats.getMobileTotal());
        stats.setMobilePower(mobileBytesDelta * radioPowerAvg / 2048.0);

        Logger.d(TAG, "TrafficPowerCalculator : " + BatteryUtils.formatPower(stats.getTotalPower()));
    }




}
