/*
 * Collects behavior entries, each a raw List, between an app start and end time and serializes
 * them as [start, end, [[...], ...]] in insertion order. The copy constructor copies only the
 * outer list, so clearing the source afterwards leaves the copy intact, but the inner lists are
 * shared, and a change to one shows in both. getBehaviors returns the live list, not a copy.
 */
package com.baidu.xray.agent.harvest.model;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class BehaviorRecord implements Reportable {

    public long appStartTime = 0;
    public long appEndTime = 0;
    public LinkedList<List> behaviors;

    public BehaviorRecord() {
        behaviors = new LinkedList<List>();
    }

    public BehaviorRecord(BehaviorRecord other) {
        super();
        this.appStartTime = other.getAppStartTime();
        this.appEndTime = other.getAppEndTime();
        this.behaviors = new LinkedList<List>(other.getBehaviors());
    }

    public void setAppStartTime(long appStartTime) {
        this.appStartTime = appStartTime;
    }

    public void setAppEndTime(long appEndTime) {
        this.appEndTime = appEndTime;
    }

    @Override
    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(appStartTime);
        jsonArray.put(appEndTime);
        JSONArray behaviorArray = new JSONArray();
        for (List behavior : behaviors) {
            // Each entry's elements become a nested JSONArray built from the List's contents.
            behaviorArray.put(new JSONArray(behavior));
        }
        jsonArray.put(behaviorArray);
        return jsonArray;
    }

    @Override
    public String toLogString() {
        return "appStartTime = " + appStartTime + "\t appEndTime = " + appEndTime + "\t behavior = " + behaviors.toString();
    }

    public void addBehavior(List data) {
        behaviors.add(data);

    }

    public long getAppStartTime() {
        return appStartTime;
    }

    public long getAppEndTime() {
        return appEndTime;
    }

    public LinkedList<List> getBehaviors() {
        return behaviors;
    }

    public void clearBehaviors() {
        behaviors.clear();
    }
}
