/*
 * Carries one page-navigation timing sample collected from a WebView, along with the page title,
 * screenshot time and size, a source tag and the device IP. It serializes into a fixed-order JSON
 * array. The callback handler fills every field through the setters, and responseEnd and
 * domContentLoadedEventEnd may hold values derived from other milestones rather than reported
 * ones. Numeric fields left unset stay 0; id, title and url stay null, and source and deviceIp
 * stay empty.
 */
package com.baidu.xray.agent.web;

import com.baidu.xray.agent.harvest.model.Reportable;

import org.json.JSONArray;

public class NavigationTimingRecord implements Reportable {
    /**
     * deviceIp and source start as empty strings, not null, so they are non-null even if their
     * setters are never called.
     */
    public String deviceIp = "";
    public long domComplete = 0;
    public long domContentLoadedEventEnd = 0;
    public long domContentLoadedEventStart = 0;
    public long domInteractive = 0;
    public long domLoading = 0;
    public long domainLookupEnd = 0;
    public long domainLookupStart = 0;
    public long fetchStart = 0;
    public String id = null;
    public long loadEventEnd = 0;
    public long loadEventStart = 0;
    public long navigationStart = 0;
    /**
     * Taken from the payload's pageTime key and passed through unchanged.
     */
    public long pageTime = 0;
    public long redirectEnd = 0;
    public long redirectStart = 0;
    public long requestStart = 0;
    /**
     * May be derived: when the page reports 0 here but a nonzero responseStart, the handler
     * substitutes a later DOM milestone or leaves it at 0.
     */
    public long responseEnd = 0;
    public long responseStart = 0;
    public int screenHeight = 0;
    public int screenWidth = 0;
    /**
     * Filled from the payload's sc_time key; the width and height come from sc_width and
     * sc_height.
     */
    public long screenshotTime = 0;
    public long secureConnectionStart = 0;
    public String source = "";
    public long connectEnd = 0;
    public long connectStart = 0;
    public String title = null;
    /**
     * Time of receipt in milliseconds on the device clock, separate from navigationStart, which is
     * reported by the page.
     */
    public long timestamp = 0;
    public long unloadEventEnd = 0;
    public long unloadEventStart = 0;
    public String url = null;

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public JSONArray toJsonArray() {
        // Builds 31 elements in a fixed order: id, timestamp, url and title, then the timings in
        // navigation-phase order, then pageTime, the screenshot time and size, source and
        // deviceIp. This order differs from the field declarations, so a new field must be placed
        // here on purpose, because the consumer reads by position.
        JSONArray jSONArray = new JSONArray();
        jSONArray.put(this.id);
        jSONArray.put(this.timestamp);
        jSONArray.put(this.url);
        jSONArray.put(this.title);
        // From here to loadEventEnd, the order follows the navigation phases: redirect, fetch,
        // DNS, connect, TLS, request, response, unload, DOM and load.
        jSONArray.put(this.navigationStart);
        jSONArray.put(this.redirectStart);
        jSONArray.put(this.redirectEnd);
        jSONArray.put(this.fetchStart);
        jSONArray.put(this.domainLookupStart);
        jSONArray.put(this.domainLookupEnd);
        jSONArray.put(this.connectStart);
        jSONArray.put(this.connectEnd);
        jSONArray.put(this.secureConnectionStart);
        jSONArray.put(this.requestStart);
        jSONArray.put(this.responseStart);
        jSONArray.put(this.responseEnd);
        jSONArray.put(this.unloadEventStart);
        jSONArray.put(this.unloadEventEnd);
        jSONArray.put(this.domLoading);
        jSONArray.put(this.domInteractive);
        jSONArray.put(this.domContentLoadedEventStart);
        jSONArray.put(this.domContentLoadedEventEnd);
        jSONArray.put(this.domComplete);
        jSONArray.put(this.loadEventStart);
        jSONArray.put(this.loadEventEnd);
        // Page and screen values follow the timings, and source and deviceIp close the array.
        jSONArray.put(this.pageTime);
        jSONArray.put(this.screenshotTime);
        jSONArray.put(this.screenWidth);
        jSONArray.put(this.screenHeight);
        jSONArray.put(this.source);
        jSONArray.put(this.deviceIp);
        return jSONArray;
    }

    @Override
    public String toLogString() {
        // There is no text form; this always returns null.
        return null;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNavigationStart(long navigationStart) {
        this.navigationStart = navigationStart;
    }

    public void setConnectStart(long connectStart) {
        this.connectStart = connectStart;
    }

    public void setConnectEnd(long connectEnd) {
        this.connectEnd = connectEnd;
    }

    public void setRedirectStart(long redirectStart) {
        this.redirectStart = redirectStart;
    }

    public void setRedirectEnd(long redirectEnd) {
        this.redirectEnd = redirectEnd;
    }

    public void setFetchStart(long fetchStart) {
        this.fetchStart = fetchStart;
    }

    public void setDomainLookupStart(long domainLookupStart) {
        this.domainLookupStart = domainLookupStart;
    }

    public void setDomainLookupEnd(long domainLookupEnd) {
        this.domainLookupEnd = domainLookupEnd;
    }

    public void setSecureConnectionStart(long secureConnectionStart) {
        this.secureConnectionStart = secureConnectionStart;
    }

    public void setRequestStart(long requestStart) {
        this.requestStart = requestStart;
    }

    public void setResponseStart(long responseStart) {
        this.responseStart = responseStart;
    }

    /**
     * Receives the possibly derived value, because the handler calls this only after computing the
     * fallback.
     */
    public void setResponseEnd(long responseEnd) {
        this.responseEnd = responseEnd;
    }

    public void setUnloadEventStart(long unloadEventStart) {
        this.unloadEventStart = unloadEventStart;
    }

    public void setUnloadEventEnd(long unloadEventEnd) {
        this.unloadEventEnd = unloadEventEnd;
    }

    public void setDomLoading(long domLoading) {
        this.domLoading = domLoading;
    }

    public void setDomInteractive(long domInteractive) {
        this.domInteractive = domInteractive;
    }

    public void setDomContentLoadedEventStart(long domContentLoadedEventStart) {
        this.domContentLoadedEventStart = domContentLoadedEventStart;
    }

    /**
     * Receives domComplete when the page reported 0, which the handler substitutes before calling
     * this.
     */
    public void setDomContentLoadedEventEnd(long domContentLoadedEventEnd) {
        this.domContentLoadedEventEnd = domContentLoadedEventEnd;
    }

    public void setDomComplete(long domComplete) {
        this.domComplete = domComplete;
    }

    public void setLoadEventStart(long loadEventStart) {
        this.loadEventStart = loadEventStart;
    }

    public void setLoadEventEnd(long loadEventEnd) {
        this.loadEventEnd = loadEventEnd;
    }

    public void setPageTime(long pageTime) {
        this.pageTime = pageTime;
    }

    public void setScreenshotTime(long screenshotTime) {
        this.screenshotTime = screenshotTime;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }
}
