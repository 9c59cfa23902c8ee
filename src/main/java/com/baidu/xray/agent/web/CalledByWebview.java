/*
 * Receives performance and error reports that page script in a WebView sends as JSON strings, and
 * turns them into records placed in the event cache. resback is the entry point and hands the raw
 * string to handleResource. That method parses the string once and requires a type of
 * "xray_monitor" and a non-blank URL. It then branches on dataType: "nav" builds one
 * NavigationTimingRecord, while "res" and "jserror" build one ResourceTimingRecord or
 * JsErrorRecord per array entry, each inserted under "wv_nav", "wv_res" or "wv_js". The only state
 * kept across calls is the title given at construction, which is stamped onto every navigation
 * record, and parse failures are logged rather than thrown.
 */
package com.baidu.xray.agent.web;

import android.webkit.JavascriptInterface;

import com.baidu.xray.agent.cache.EventCache;
import com.baidu.xray.agent.info.AgentInfo;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.util.UrlUtils;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalledByWebview {
    /**
     * Copied into each navigation record when it is built. The field is public, so reassigning it
     * between callbacks changes the title on later records only.
     */
    public String title = "";

    public CalledByWebview(String title) {
        this.title = title;
    }

    /**
     * Returns true for resource names to drop: null, empty, or ending in "apm.min.js". The
     * resource loop checks this before the name is trimmed or stored.
     */
    private boolean checkName(String name) {
        return name == null || name.equals("") || name.endsWith("apm.min.js");
    }

    /**
     * Parses one callback string and inserts zero or more records. The expected shape is an object
     * with type, url, an optional domain, dataType and payload. The payload is an object for "nav"
     * and an array for "res" and "jserror". A malformed top-level string, or null data (which
     * becomes an empty string), throws inside the outer try and is only logged.
     */
    private void handleResource(String data) {
        try {
            // Each two-character sequence backslash plus n in the raw text becomes "<br>" before
            // parsing. For example, a message field written as a\nb parses to the string a<br>b
            // instead of a string containing a newline.
            String replaced = replaceData(data);
            JSONObject message = new JSONObject(replaced);
            // isNull is true both when "type" is absent and when it is JSON null, so either case
            // drops the message without logging.
            if (message.isNull("type")) {
                return;
            }
            String type = message.optString("type", null);
            if (type != null && type.equals("xray_monitor")) {
                String url = message.optString("url", "");
                String domain = message.optString("domain", "");
                String dataType = message.optString("dataType", "");
                // Records are tied to the page URL, so a blank page or a missing URL produces
                // nothing.
                if (url.equals("about:blank") || url.equals("")) {
                    return;
                }
                if (domain.equals("")) {
                    if (url.equals("")) {
                        return;
                    }
                    // When the message gives no domain, the host of the URL is used. If that host
                    // is also empty, every dataType branch below is skipped.
                    domain = UrlUtils.getHost(url);
                }
                if (!domain.equals("")) {
                    // The dataType checks are separate ifs, but a message has one dataType, so at
                    // most one branch runs.
                    if (dataType.equals("nav")) {
                        try {
                            JSONObject payload = message.getJSONObject("payload");
                            // An empty payload object yields no record. A missing or non-object
                            // payload throws, and the catch below logs it.
                            if (payload.length() > 0) {
                                NavigationTimingRecord navigationTimingRecord = new NavigationTimingRecord();
                                // Each record gets a fresh random id and the time of receipt. The
                                // page's own timings are stored separately and are not compared
                                // with this clock.
                                navigationTimingRecord.setId(UUID.randomUUID().toString());
                                navigationTimingRecord.setTimestamp(System.currentTimeMillis());
                                navigationTimingRecord.setUrl(url);
                                navigationTimingRecord.setTitle(this.title);
                                // Every timing defaults to 0 when the key is absent, so 0
                                // throughout the record means "not reported".
                                navigationTimingRecord.setNavigationStart(payload.optLong("navigationStart", 0));
                                navigationTimingRecord.setRedirectStart(payload.optLong("redirectStart", 0));
                                navigationTimingRecord.setRedirectEnd(payload.optLong("redirectEnd", 0));
                                navigationTimingRecord.setFetchStart(payload.optLong("fetchStart", 0));
                                navigationTimingRecord.setDomainLookupStart(payload.optLong("domainLookupStart", 0));
                                navigationTimingRecord.setDomainLookupEnd(payload.optLong("domainLookupEnd", 0));
                                navigationTimingRecord.setConnectStart(payload.optLong("connectStart", 0));
                                navigationTimingRecord.setConnectEnd(payload.optLong("connectEnd", 0));
                                navigationTimingRecord.setSecureConnectionStart(payload.optLong("secureConnectionStart", 0));
                                navigationTimingRecord.setRequestStart(payload.optLong("requestStart", 0));
                                // responseStart, responseEnd and the DOM milestones are kept in
                                // locals because the derivations below read them.
                                long responseStart = payload.optLong("responseStart", 0);
                                navigationTimingRecord.setResponseStart(responseStart);
                                long responseEnd = payload.optLong("responseEnd", 0);
                                navigationTimingRecord.setUnloadEventStart(payload.optLong("unloadEventStart", 0));
                                navigationTimingRecord.setUnloadEventEnd(payload.optLong("unloadEventEnd", 0));
                                long domLoading = payload.optLong("domLoading", 0);
                                navigationTimingRecord.setDomLoading(domLoading);
                                long domInteractive = payload.optLong("domInteractive", 0);
                                navigationTimingRecord.setDomInteractive(domInteractive);
                                long domContentLoadedEventStart = payload.optLong("domContentLoadedEventStart", 0);
                                navigationTimingRecord.setDomContentLoadedEventStart(domContentLoadedEventStart);
                                long domContentLoadedEventEnd = payload.optLong("domContentLoadedEventEnd", 0);
                                long domComplete = payload.optLong("domComplete", 0);
                                navigationTimingRecord.setDomComplete(domComplete);
                                navigationTimingRecord.setLoadEventStart(payload.optLong("loadEventStart", 0));
                                navigationTimingRecord.setLoadEventEnd(payload.optLong("loadEventEnd", 0));
                                // Without a reported response end, take the first DOM milestone after the response start
                                if (responseEnd == 0 && responseStart != 0) {
                                    // If DOM loading began after the response started, domLoading
                                    // is used directly. Otherwise the first of domInteractive,
                                    // domContentLoadedEventStart, domContentLoadedEventEnd and
                                    // domComplete that is later than responseStart is used.
                                    // Example: responseStart 100, domLoading 90 and domInteractive
                                    // 150 give 150; with domLoading 120 the result is 120. If no
                                    // milestone exceeds responseStart, responseEnd stays 0.
                                    if (domLoading <= responseStart) {
                                        if (domInteractive > responseStart) {
                                            responseEnd = domInteractive;
                                        } else if (domContentLoadedEventStart > responseStart) {
                                            responseEnd = domContentLoadedEventStart;
                                        } else if (domContentLoadedEventEnd > responseStart) {
                                            responseEnd = domContentLoadedEventEnd;
                                        } else if (domComplete > responseStart) {
                                            responseEnd = domComplete;
                                        }
                                    } else {
                                        responseEnd = domLoading;
                                    }
                                }
                                // A missing DOMContentLoaded end falls back to domComplete, which
                                // may itself be 0. This runs after the responseEnd derivation, so
                                // that derivation still sees the original 0.
                                if (domContentLoadedEventEnd == 0) {
                                    domContentLoadedEventEnd = domComplete;
                                }
                                // These two setters run only after the derivations, so the record
                                // holds the adjusted values, not the raw payload ones.
                                navigationTimingRecord.setResponseEnd(responseEnd);
                                navigationTimingRecord.setDomContentLoadedEventEnd(domContentLoadedEventEnd);
                                navigationTimingRecord.setPageTime(payload.optLong("pageTime", 0));
                                // The sc_ keys carry the screenshot time and screen size; each
                                // defaults to 0.
                                long screenshotTime = payload.optLong("sc_time", 0);
                                int screenWidth = payload.optInt("sc_width", 0);
                                int screenHeight = payload.optInt("sc_height", 0);
                                navigationTimingRecord.setScreenshotTime(screenshotTime);
                                navigationTimingRecord.setScreenWidth(screenWidth);
                                navigationTimingRecord.setScreenHeight(screenHeight);
                                // Source and device IP are read from static state at the moment of
                                // insertion, not from the message.
                                navigationTimingRecord.setSource(AgentInfo.source);
                                navigationTimingRecord.setDeviceIp(DeviceInfo.ip);
                                Logger.debug("屏幕相关！！！！！sc_time=" + screenshotTime + "; sc_width=" + screenWidth + "; sc_height=" + screenHeight);
                                EventCache.insertEvent(navigationTimingRecord, "wv_nav");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.exception("WebView Resource Parse NavigationTiming Error : ", e);
                        }
                    }
                    if (dataType.equals("res")) {
                        try {
                            // For "res" the payload must be an array. A missing or object payload
                            // throws and is logged by the catch below.
                            JSONArray entries = message.getJSONArray("payload");
                            if (entries.length() > 0) {
                                for (int i = 0; i < entries.length(); i++) {
                                    // Each entry has its own try, so a bad entry skips only itself
                                    // and the loop goes on to the next one.
                                    try {
                                        JSONObject entry = entries.getJSONObject(i);
                                        ResourceTimingRecord resourceTimingRecord = new ResourceTimingRecord();
                                        resourceTimingRecord.setId(UUID.randomUUID().toString());
                                        resourceTimingRecord.setTimestamp(System.currentTimeMillis());
                                        resourceTimingRecord.setUrl(url);
                                        String name = entry.optString("name", "");
                                        if (checkName(name)) {
                                            continue;
                                        }
                                        if (name != null && name.contains("?")) {
                                            name = name.substring(0, name.indexOf("?"));
                                        }
                                        resourceTimingRecord.setResourceName(name);
                                        resourceTimingRecord.setConnectStart(entry.optLong("connectStart", 0));
                                        resourceTimingRecord.setConnectEnd(entry.optLong("connectEnd", 0));
                                        resourceTimingRecord.setDomainLookupStart(entry.optLong("domainLookupStart", 0));
                                        resourceTimingRecord.setDomainLookupEnd(entry.optLong("domainLookupEnd", 0));
                                        long duration = entry.optLong("duration", 0);
                                        // Entries with a negative duration are discarded. The
                                        // record already created for them is never inserted.
                                        if (duration < 0) {
                                            continue;
                                        }
                                        resourceTimingRecord.setDuration(duration);
                                        // String fields default to an empty string when absent.
                                        resourceTimingRecord.setEntryType(entry.optString("entryType", ""));
                                        resourceTimingRecord.setFetchStart(entry.optLong("fetchStart", 0));
                                        resourceTimingRecord.setInitiatorType(entry.optString("initiatorType", ""));
                                        resourceTimingRecord.setRedirectStart(entry.optLong("redirectStart", 0));
                                        resourceTimingRecord.setRedirectEnd(entry.optLong("redirectEnd", 0));
                                        resourceTimingRecord.setRequestStart(entry.optLong("requestStart", 0));
                                        resourceTimingRecord.setResponseStart(entry.optLong("responseStart", 0));
                                        resourceTimingRecord.setResponseEnd(entry.optLong("responseEnd", 0));
                                        resourceTimingRecord.setSecureConnectionStart(entry.optLong("secureConnectionStart", 0));
                                        resourceTimingRecord.setStartTime(entry.optLong("startTime", 0));
                                        resourceTimingRecord.setSource(AgentInfo.source);
                                        resourceTimingRecord.setDeviceIp(DeviceInfo.ip);
                                        EventCache.insertEvent(resourceTimingRecord, "wv_res");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Logger.error("WebView Resource Parse ResourceTiming Error : " + e.getMessage());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.exception("WebView Resource Parse resourceTiming Error : ", e);
                        }
                    }
                    if (dataType.equals("jserror")) {
                        // This branch has no catch around the array fetch. A missing or non-array
                        // payload therefore goes to the outer catch, but a bad element only skips
                        // that element.
                        JSONArray errors = message.getJSONArray("payload");
                        if (errors.length() > 0) {
                            for (int i = 0; i < errors.length(); i++) {
                                try {
                                    JsErrorRecord jsErrorRecord = new JsErrorRecord();
                                    JSONObject error = errors.getJSONObject(i);
                                    jsErrorRecord.setId(UUID.randomUUID().toString());
                                    // The error time comes from the page report and defaults to 0.
                                    // No receipt timestamp is stored for script errors.
                                    long time = error.optLong("time", 0);
                                    Logger.debug("error 的时间是：" + time);
                                    jsErrorRecord.setTime(time);
                                    jsErrorRecord.setUrl(url);
                                    String resourceUrl = error.optString("url", "");
                                    // When the error names no script URL, the page URL is used, so
                                    // resourceUrl is never empty for a non-blank page.
                                    if (resourceUrl == null || resourceUrl.length() == 0) {
                                        resourceUrl = url;
                                    }
                                    jsErrorRecord.setResourceUrl(resourceUrl);
                                    jsErrorRecord.setMessage(error.optString("msg", ""));
                                    jsErrorRecord.setLine(error.optInt("line", 0));
                                    jsErrorRecord.setColumn(error.optInt("column", 0));
                                    jsErrorRecord.setType(error.optString("type", ""));
                                    jsErrorRecord.setStack(error.optString("stack", ""));
                                    EventCache.insertEvent(jsErrorRecord, "wv_js");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.error("WebView Parse Error info : " + e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            Logger.error("WebView Resource Parse Error : " + exception.getMessage());
        }
    }

    /**
     * Maps null to an empty string, which then fails JSON parsing and is logged by the outer catch
     * in handleResource.
     */
    private String replaceData(String data) {
        return data != null ? data.replace("\\n", "<br>") : "";
    }

    /**
     * On Android, only methods carrying this annotation can be called from page script through a
     * registered JavaScript interface.
     */
    @JavascriptInterface
    public void resback(String data) {
        Logger.info("【resback】WebView Resource -------- JS Callback Data : " + data);
        // Measures how long parsing and insertion took for this callback and logs it at debug
        // level.
        long currentTimeMillis = System.currentTimeMillis();
        handleResource(data);
        Logger.debug("JSON解析 nav&res 信息耗时：" + (System.currentTimeMillis() - currentTimeMillis) + "ms");
    }
}
