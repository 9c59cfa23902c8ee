/*
 * Holds what is known about one port-443 connection made by the tracing socket: host, ip, port and
 * connect time. Records live in the static map, keyed by host plus thread id, and are shared
 * across threads.
 */
package com.baidu.xray.agent.socket.impl;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录ip-host的对应关系
 * 
 */
public class HostRecord {
	
    // 类本身的性质,不是类生成的对象的特征
    public static final ConcurrentHashMap<String, HostRecord> hostRecords = new ConcurrentHashMap<String, HostRecord>();

    public String ip = "";

    public String host = "";

    public int port = 0;

    /**
     * Milliseconds the TCP connect took, narrowed to int by the caller.
     */
    public int connectTime = 0;

    public boolean https = false;

    public boolean reported = false;

    public HostRecord() {
    }

    public void setConnectTime(int connectTime) {
        this.connectTime = connectTime;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getIp() {
        return ip;
    }

    public int getConnectTime() {
        return connectTime;
    }

    public String getHostAddress() {
        return host;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public void setPort(int port) {
        this.port = port;
    }

}
