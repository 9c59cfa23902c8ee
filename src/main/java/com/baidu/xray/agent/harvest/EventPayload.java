package com.baidu.xray.agent.harvest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventPayload.
 */
public class EventPayload {
    public JSONArray events;
    public JSONArray extras;

    /**
     * constructor.
     *
     * @param paras   paras.
     * @param reports reportStat.
     */
    public EventPayload(JSONArray paras, JSONArray reports) {
        // The arrays are kept by reference. Later changes to them show up in toJson.
        this.events = paras;
        this.extras = reports;
    }

    /**
     * toJson.
     *
     * @param type key under which the extras are stored.
     * @return data.
     */
    public JSONObject toJson(String type) {
        JSONObject object = new JSONObject();
        try {
            // Events always go under "ev", and the extras go under the key the caller passes.
            object.put("ev", this.events);
            object.put(type, this.extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
