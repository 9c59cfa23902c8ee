package com.baidu.xray.agent.harvest.model;

import org.json.JSONArray;

/**
 * 上报数据接口，用于把各种数据转成JSONArray
 */
public interface Reportable {

    /**
     * 生成json数组
     */
    JSONArray toJsonArray();

    /**
     * 生成日志内容
     */
    String toLogString();
}
