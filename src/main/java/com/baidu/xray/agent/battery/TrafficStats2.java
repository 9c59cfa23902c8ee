/*
 * Keeps cumulative traffic counters split by foreground or background, wifi or mobile, and receive
 * or transmit, plus per-interval totals and their power. updateFrom takes a newer snapshot, stores
 * the wifi and mobile byte deltas in wifiTotal and mobileTotal, then copies the snapshot's
 * counters so the next call measures from them. toJsonString and parseJson persist only the eight
 * counters, using the same keys, so totals and power are not carried across a round trip.
 * TrafficPowerCalculator later fills wifiPower and mobilePower from the totals.
 */
package com.baidu.xray.agent.battery;

import android.text.TextUtils;

import com.baidu.xray.agent.util.Logger;

import org.json.JSONObject;

public class TrafficStats2 {

    public static final String TAG = "i";
    public long foreWifiRx = 0;//前台流量
    public long foreWifiTx = 0;//前台流量
    public long foreMobileRx = 0;//前台流量
    public long foreMobileTx = 0;//前台流量
    public long backWifiRx = 0;//后台流量
    public long backWifiTx = 0;//后台流量
    public long backMobileRx = 0;//后台流量
    public long backMobileTx = 0;//后台流量
    /**
     * Not a raw counter but the delta written by updateFrom; it stays zero until updateFrom first
     * runs.
     */
    public long wifiTotal;//wifi 总流量
    public long mobileTotal;//移动网络总流量
    /**
     * Set by TrafficPowerCalculator.calculate from mobileTotal; getTotalPower adds it to
     * wifiPower.
     */
    public double mobilePower;
    public double wifiPower;

    public double getTotalPower() {
        return wifiPower + mobilePower;
    }

    public long getForeWifiRx(){
        return foreWifiRx;
    }

    public long getForeWifiTx(){
        return foreWifiTx;
    }

    public long getForeMobileRx(){
        return foreMobileRx;
    }

    public long getForeMobileTx(){
        return foreMobileTx;
    }

    public long getBackWifiRx(){
        return backWifiRx;
    }

    public long getBackWifiTx(){
        return backWifiTx;
    }

    public long getBackMobileRx(){
        return backMobileRx;
    }

    public long getBackMobileTx(){
        return  backMobileTx;
    }

    public long getWifiTotal(){
        return wifiTotal;
    }

    public long getMobileTotal(){
        return mobileTotal;
    }


    public  long getForeRx(){
        return   foreWifiRx + foreMobileRx;
    }

    public  long getForeTx(){
        return  foreWifiTx + foreMobileTx;
    }

    public long getBackRx(){
        return backMobileRx + backWifiRx ;
    }

    public long getBackTx(){
        return backMobileTx + backWifiTx;
    }

    /**
     * 获取总流量
     *
     * @return TotalBytes
     */
    public long getTotalBytes() {
        // Sums all eight counters. updateFrom compares this sum across two snapshots to choose
        // between delta totals and raw totals.
        return foreWifiRx + foreMobileRx + foreMobileTx + foreWifiTx
                + backMobileRx + backWifiRx + backMobileTx + backWifiTx;
    }


    /**
     * A JSON failure is logged, and whatever keys were already added are still returned.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("forewifitotalrx", getForeWifiRx());
            jsonObject.put("forewifitotaltx", getForeWifiTx());
            jsonObject.put("foremobiletotalrx", getForeMobileRx());
            jsonObject.put("foremobiletotaltx", getForeMobileTx());
            jsonObject.put("backwifitotalrx", getBackWifiRx());
            jsonObject.put("backwifitotaltx", getBackWifiTx());
            jsonObject.put("backmobiletotalrx", getBackMobileRx());
            jsonObject.put("backmobiletotaltx", getBackMobileTx());
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return jsonObject.toString();
    }

    public void updateFrom(final TrafficStats2 other) {

        //新的总流量小于当前总流量时，不减去当前流量，直接使用新流量
        boolean wifiCome = false;
        // If the new snapshot's grand total is below the current one, the counters are treated as
        // restarted and the new raw sums are used instead of a difference. For example, a current
        // wifi sum of 1000 and a new one of 1500, with mobile unchanged, give wifiTotal 500 and
        // mobileTotal 0. A new grand total of 200 after 1500 stores the new sums as they are.
        if (other.getTotalBytes() < this.getTotalBytes()) {
            wifiCome = true;
        }

        setWifiTotal(wifiCome ? other.getForeWifiRx()
                + other.getForeWifiTx()
                + other.getBackWifiRx()
                + other.getBackWifiTx() : other.getForeWifiRx()
                + other.getForeWifiTx()
                + other.getBackWifiRx()
                + other.getBackWifiTx() - this.getForeWifiRx() - this.getForeWifiTx() - this.getBackWifiRx() - this.getBackWifiTx() );
        setMobileTotal( wifiCome ? other.getForeMobileRx() + other.getForeMobileTx() + other.getBackMobileRx() + other.getBackMobileTx() : other.getForeMobileRx() + other.getForeMobileTx() + other.getBackMobileRx() + other.getBackMobileTx() - this.getForeMobileRx() - this.getForeMobileTx() - this.getBackMobileRx() - this.getBackMobileTx());
        // Counters are overwritten only after both totals are computed, because the delta
        // expressions read this object's old values. Reversing the order would make every delta
        // zero.
        setBackWifiRx(other.getBackWifiRx());
        setBackWifiTx(other.getBackWifiTx());
        setBackMobileRx(other.getBackMobileRx());
        setBackMobileTx(other.getBackMobileTx());

        setForeWifiRx(other.getForeWifiRx());
        setForeWifiTx(other.getForeWifiTx());
        setForeMobileRx(other.getForeMobileRx());
        setForeMobileTx(other.getForeMobileTx());
    }


    public void setForeWifiRx(final long foreWifiRx) {
        this.foreWifiRx = foreWifiRx;
    }

    public void setForeWifiTx(final long foreWifiTx) {
        this.foreWifiTx = foreWifiTx;
    }

    public void setForeMobileRx(final long foreMobileRx) {
        this.foreMobileRx = foreMobileRx;
    }


    public void setForeMobileTx(final long foreMobileTx) {
        this.foreMobileTx = foreMobileTx;
    }

    public void setBackWifiRx(final long backWifiRx) {
        this.backWifiRx = backWifiRx;
    }

    public void setBackWifiTx(final long backWifiTx) {
        this.backWifiTx = backWifiTx;
    }

    public void setBackMobileRx(final long backMobileRx) {
        this.backMobileRx = backMobileRx;
    }

    public void setBackMobileTx(final long backMobileTx) {
        this.backMobileTx = backMobileTx;
    }


    /**
     * 将JSON 数据转换为 对象数据
     *
     * @param data JSON数据
     */
    public void parseJson(final String data) {
        // Null or empty input leaves every field unchanged.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // optLong yields 0 for a missing or non-numeric key, so partial JSON resets the absent
            // counters to 0. Unparseable text is caught and leaves the fields unchanged.
            setBackWifiRx(jsonObject.optLong("backwifitotalrx"));
            setBackWifiTx(jsonObject.optLong("backwifitotaltx"));
            setBackMobileRx(jsonObject.optLong("backmobiletotalrx"));
            setBackMobileTx(jsonObject.optLong("backmobiletotaltx"));

            setForeWifiRx(jsonObject.optLong("forewifitotalrx"));
            setForeWifiTx(jsonObject.optLong("forewifitotaltx"));
            setForeMobileRx(jsonObject.optLong("foremobiletotalrx"));
            setForeMobileTx(jsonObject.optLong("foremobiletotaltx"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWifiTotal(final long wifiTotal) {
        this.wifiTotal = wifiTotal;
    }

    public void setMobileTotal(final long mobileTotal) {
        this.mobileTotal = mobileTotal;
    }

    public void setMobilePower(double mobilePower) {
        this.mobilePower = mobilePower;
    }

    public void setWifiPower(double wifiPower) {
        this.wifiPower = wifiPower;
    }
}
