/*
 * Holds one script error reported by a WebView page and flattens it into a positional JSON array
 * for reporting. The callback handler fills it through the setters: setUrl stores the page URL,
 * while resourceUrl holds the script the error came from, or the page URL when none is given.
 */
package com.baidu.xray.agent.web;

import com.baidu.xray.agent.harvest.model.Reportable;

import org.json.JSONArray;

public class JsErrorRecord implements Reportable {
    public int column = 0;
    public String id = null;
    public int line = 0;
    public String message = null;
    public String pageUrl = null;
    public String resourceUrl = null;
    public String stack = null;
    public long time = 0;
    public String type = null;

    @Override
    public JSONArray toJsonArray() {
        // The element order is the report layout: id, time, page URL, resource URL, message, line,
        // column, type and stack. Reordering the puts shifts every column that the consumer reads.
        JSONArray jSONArray = new JSONArray();
        jSONArray.put(this.id);
        jSONArray.put(this.time);
        jSONArray.put(this.pageUrl);
        jSONArray.put(this.resourceUrl);
        jSONArray.put(this.message);
        jSONArray.put(this.line);
        jSONArray.put(this.column);
        jSONArray.put(this.type);
        jSONArray.put(this.stack);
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

    public void setTime(long time) {
        this.time = time;
    }

    public void setUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }
}
