/*
 * Holds the timing of one resource fetched by a WebView page and serializes it into a fixed-order
 * JSON array of 21 elements. The callback handler builds one per accepted resource entry. It ties
 * each entry to the page URL through setUrl and stores the resource name with its query string
 * removed. Entries with a negative duration are dropped before insertion, so stored records never
 * carry one.
 */
package com.baidu.xray.agent.web;

import com.baidu.xray.agent.harvest.model.Reportable;

import org.json.JSONArray;

public class ResourceTimingRecord implements Reportable {
    public long connectEnd = 0;
    public long connectStart = 0;
    public String deviceIp = "";
    public long domainLookupEnd = 0;
    public long domainLookupStart = 0;
    /**
     * Always zero or more in inserted records, because the handler skips entries whose duration is
     * negative.
     */
    public long duration = 0;
    public String entryType = null;
    public long fetchStart = 0;
    public String id = null;
    public String initiatorType = null;
    /**
     * Set by setUrl and holds the page that loaded the resource, not the resource itself.
     */
    public String pageUrl = null;
    public long redirectEnd = 0;
    public long redirectStart = 0;
    public long requestStart = 0;
    public long responseEnd = 0;
    public long responseStart = 0;
    public long secureConnectionStart = 0;
    public String source = "";
    /**
     * The resource URL with everything from the first "?" removed by the handler.
     */
    public String resourceName = null;
    public long startTime = 0;
    public long timestamp = 0;

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public JSONArray toJsonArray() {
        // The element order is the report layout and is not the field order: id, timestamp,
        // pageUrl and resourceName, then connect before DNS, then duration, entryType, fetchStart
        // and initiatorType mixed in with the timings, and source and deviceIp last. Reordering
        // the puts shifts every column that the consumer reads.
        JSONArray jSONArray = new JSONArray();
        jSONArray.put(this.id);
        jSONArray.put(this.timestamp);
        jSONArray.put(this.pageUrl);
        jSONArray.put(this.resourceName);
        jSONArray.put(this.connectStart);
        jSONArray.put(this.connectEnd);
        jSONArray.put(this.domainLookupStart);
        jSONArray.put(this.domainLookupEnd);
        jSONArray.put(this.duration);
        jSONArray.put(this.entryType);
        jSONArray.put(this.fetchStart);
        jSONArray.put(this.initiatorType);
        jSONArray.put(this.redirectStart);
        jSONArray.put(this.redirectEnd);
        jSONArray.put(this.requestStart);
        jSONArray.put(this.responseStart);
        jSONArray.put(this.responseEnd);
        jSONArray.put(this.secureConnectionStart);
        jSONArray.put(this.startTime);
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

    /**
     * Named setUrl for symmetry with the other records, but it fills pageUrl.
     */
    public void setUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setConnectStart(long connectStart) {
        this.connectStart = connectStart;
    }

    public void setConnectEnd(long connectEnd) {
        this.connectEnd = connectEnd;
    }

    public void setDomainLookupStart(long domainLookupStart) {
        this.domainLookupStart = domainLookupStart;
    }

    public void setDomainLookupEnd(long domainLookupEnd) {
        this.domainLookupEnd = domainLookupEnd;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEntryType(String entryType) {
        this.entryType = entryType;
    }

    public void setFetchStart(long fetchStart) {
        this.fetchStart = fetchStart;
    }

    public void setInitiatorType(String initiatorType) {
        this.initiatorType = initiatorType;
    }

    public void setRedirectStart(long redirectStart) {
        this.redirectStart = redirectStart;
    }

    public void setRedirectEnd(long redirectEnd) {
        this.redirectEnd = redirectEnd;
    }

    public void setRequestStart(long requestStart) {
        this.requestStart = requestStart;
    }

    public void setResponseStart(long responseStart) {
        this.responseStart = responseStart;
    }

    public void setResponseEnd(long responseEnd) {
        this.responseEnd = responseEnd;
    }

    public void setSecureConnectionStart(long secureConnectionStart) {
        this.secureConnectionStart = secureConnectionStart;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }
}
