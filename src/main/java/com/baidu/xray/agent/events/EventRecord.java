/*
 * Plain holder for one row of the events or logs table, filled by EventStore from the id, event
 * and timestamp columns in that order.
 */
package com.baidu.xray.agent.events;

/**
 * 事件日志，作为数据库的Entity
 */
public class EventRecord {

    //数据库主键
    public long id;

    //其他事件内容
    public String event;

    //创建时间
    public long timestamp;

    public void setEvent(final String event) {
        this.event = event;
    }

    public long getId() {
        return id;
    }

    public String getEvent() {
        return event;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public void setId(final long id) {
        this.id = id;
    }
}
