// Stand-in for the location SDK's LocationClientOption: how often to locate; the rest is the device's.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    public void setOpenGps(boolean open) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }

    public void setWifiCacheTimeOut(int timeout) {
    }

    /** Fixes are taken as already in this datum (the stations' bd09ll); no conversion is made. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; 0 means one fix. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
