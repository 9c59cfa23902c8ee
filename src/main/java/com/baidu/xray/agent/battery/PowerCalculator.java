/*
 * Base type for calculators that compute power figures from a BatteryHolder.
 */
package com.baidu.xray.agent.battery;

public abstract class PowerCalculator{

    public static final String TAG = "h";

    public abstract void calculate(BatteryHolder holder);
}
