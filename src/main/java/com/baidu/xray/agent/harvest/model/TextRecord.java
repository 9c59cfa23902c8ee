/*
 * Wraps a ready-made string used only as a log line; toJsonArray returns null, so it yields no
 * report row.
 */
package com.baidu.xray.agent.harvest.model;

import org.json.JSONArray;

public class TextRecord implements Reportable {



    public String text = "";

    public TextRecord(String text) {
        this.text = text;
    }


    @Override
    public JSONArray toJsonArray() {
        return null;
    }

    @Override
    public String toLogString() {
        return text;
    }
}
