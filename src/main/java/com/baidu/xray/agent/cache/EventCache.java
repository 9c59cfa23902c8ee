/*
 * Filters monitoring records by the agent's config switches and caches them in memory, and offers
 * helpers that the network instrumentation uses. insertEvent checks each record's type tag against
 * config flags, then posts a job to one shared single-thread executor; the job serializes the
 * record, adds the base payload from HarvestManager and caches the result, so cache writes happen
 * off the caller's thread and in submission order. recordError and the okhttp wrappers pass failed
 * requests into insertEvent as "er" records. dnsTimeMap is static state that the okhttp DNS
 * interceptor writes per-host lookup times into.
 */
package com.baidu.xray.agent.cache;

import android.text.TextUtils;

import com.baidu.xray.agent.XraySDK;
import com.baidu.xray.agent.AgentState;
import com.baidu.xray.agent.info.AgentInfo;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.util.UrlUtils;
import com.baidu.xray.agent.harvest.EventPayload;
import com.baidu.xray.agent.harvest.HarvestManager;
import com.baidu.xray.agent.harvest.model.ActionRecord;
import com.baidu.xray.agent.harvest.model.BehaviorRecord;
import com.baidu.xray.agent.harvest.model.Reportable;
import com.baidu.xray.agent.socket.NetworkTransactionState;
import com.baidu.xray.agent.socket.TransactionListener;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class EventCache {

    /**
     * One worker thread runs every cache job from this class, so jobs run one at a time in the
     * order they were submitted.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Last measured DNS time in milliseconds, keyed by host name; a later lookup for the same host
     * replaces the earlier value.
     */
    public static final ConcurrentHashMap<String, Integer> dnsTimeMap = new ConcurrentHashMap<String, Integer>();

    public static String extractHost(Serializable serializable) {
        if (serializable == null) {
            return "";
        }
        try {
            String[] hostAndIp = serializable.toString().split("/");
            if (hostAndIp != null && hostAndIp.length == 2) {
                if (!TextUtils.isEmpty(hostAndIp[0])) {
                    return hostAndIp[0];
                } else {
                    if (hostAndIp[1] != null) {
                        return hostAndIp[1].contains(":") ? hostAndIp[1].split(":")[0] : hostAndIp[1];
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("getHostAddr error!!", e);
        }
        return "";
    }

    /**
     * An early return drops the record without any log, and an exception from a cast or a config
     * call is logged and also drops it.
     */
    public static void insertEvent(final Reportable reportable, final String type) {
        try {
            if (!XraySDK.getAgentConfig().isEnabled()) {
                return;
            }
            // The cast assumes every "bh" record is a BehaviorRecord; any other class throws here,
            // and the outer catch drops the record.
            if(type.equals("bh")){
                Logger.debug("用户行为分析：" + ((BehaviorRecord) reportable).toLogString());
            }

            if (XraySDK.getAgentConfig().isLogEnabled()) {
                if (type.equals("custom")) {
                    Logger.debug("------- 往内存中插Custom log Log -------");
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HarvestManager.getInstance().getSecondaryLimits().cacheItem(reportable.toLogString());
                            } catch (Exception e) {
                                Logger.error("添加log数据到内存失败！！", e);
                            }
                        }
                    };
                    executor.execute(runnable);
                    // Custom records never reach the primary cache or the filters below.
                    return;
                }else if (type.equals("ir") && AgentState.recordLogEnabled){
                    Logger.debug("------- 往内存中插log Log -------");
                    ActionRecord actionRecord = (ActionRecord)reportable;
                    // An "ir" record with a description is also copied to the log cache, but
                    // unlike "custom" it falls through to the filters below.
                    if ((actionRecord.getDescription() != null && actionRecord.getDescription().length() > 0)){
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Logger.debug("------- 往内存中插log Log -------");
                                    HarvestManager.getInstance().getSecondaryLimits().cacheItem(reportable.toLogString());
                                } catch (Exception e) {
                                    Logger.error("添加log数据到内存失败！！", e);
                                }
                            }
                        };
                        executor.execute(runnable);
                    }
                }
            }

            if (type.equals("nt") || type.equals("er")) {
                if (!XraySDK.getAgentConfig().isNetworkEnabled()) {
                    return;
                }
                if (reportable instanceof TransactionState) {
                    TransactionState transactionState = (TransactionState) reportable;
                    String validUrl = UrlUtils.getValidUrl(transactionState.getUrl());

                    String replacePattern = XraySDK.getAgentConfig().getUrlPattern();


                    try {
                        // The pattern is run against the raw URL with find, so a match anywhere
                        // counts; the excluded list is compared with the normalized URL instead. A
                        // matched URL is kept only while the matched-URL switch is on, and the
                        // excluded list is not checked for it.
                        if (replacePattern != null && replacePattern.length() > 0
                                && Pattern.compile(replacePattern).matcher(transactionState.getUrl()).find()) { //不为空，执行匹配逻辑
                            if (!XraySDK.getAgentConfig().isMatchedUrlEnabled()) { //开关关闭，不采集匹配的数据
                                return;
                            }

                        } else {//未匹配，在排除名单中的不采集
                            if (XraySDK.getAgentConfig().getExcludedUrls().contains(validUrl)) {
                                return;
                            }

                        }
                    } catch (Exception e) {
                        // An invalid pattern throws here; the stack trace is printed and the
                        // record is kept.
                        e.printStackTrace();
                    }

                }
            }

            if (type.startsWith("wv_"))
                if (!XraySDK.getAgentConfig().isWebViewEnabled()) {
                    return;
                }

            if (type.equals("ir")) {
                ActionRecord actionRecord = (ActionRecord) reportable;
                // Actions that took longer than 10000 ms are dropped.
                if (!XraySDK.getAgentConfig().isResourceEnabled() || actionRecord.getStartTime() > 10000L) {
                    return;
                }
            }

            if (type.equals("bp")) {
                if (!XraySDK.getAgentConfig().isResourceEnabled() || !XraySDK.getAgentConfig().isBitmapEnabled()) {
                    return;
                }

            }
            if (type.equals("sq")) {
                if (!XraySDK.getAgentConfig().isSqlEnabled()) { //sql 采集开关
                    return;
                }
                com.baidu.xray.agent.events.EventPayload dbPayload = (com.baidu.xray.agent.events.EventPayload) reportable;
                // The duration must be at least both AgentState.sqlMinDuration and the configured
                // threshold, and at most 30000. Example: with a minimum of 20 and a threshold of
                // 100, a query of 50 is dropped and one of 150 is kept.
                if (dbPayload.getDuration() < AgentState.sqlMinDuration || dbPayload.getDuration() > 30000L
                        || dbPayload.getDuration() < XraySDK.getAgentConfig().getSqlThreshold()) {
                    return;
                }
            }

            if (type.equals("vd")) {
                Logger.debug(reportable.toLogString());
                if (!XraySDK.getAgentConfig().isVideoEnabled()) { //video 采集开关
                    Logger.info("视频采集开关关闭，数据不保存！");
                    return;
                }
            }

            // toJsonArray runs later on the worker thread, so it reads the record's fields as they
            // are then, not at the time of this call.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    JSONArray defineInfo = reportable.toJsonArray();
                    // Only "nt" records go through the checks below; "er" records from the failure
                    // paths skip them.
                    if (type.equals("nt")) {
                        if(reportable instanceof  TransactionState) {
                            TransactionState transactionState = (TransactionState) reportable;
                            // Network samples are checked on the worker thread, not at insert
                            // time. A sample is dropped when there is no first-package time, a
                            // response time of 120000 or more, zero TCP time, or no SSL time on
                            // port 443.
                            if (transactionState.getFirstPackageTime() == 0 || transactionState.getResponseTime() >= 120000) {
                                String toast = "首包时间 == 0, 无效数据，丢弃！";
                                Logger.info(toast);
                                return;
                            }
                            if(transactionState.getTcpTime() == 0){
                                String toast = "tcp == 0, 无效数据，丢弃！";
                                Logger.info(toast);
                                return;
                            }
                            if(transactionState.getPort() == 443 && transactionState.getSslTime() == 0){
                                String toast = "https，ssl=0，无效数据，丢弃！";
                                Logger.info(toast);
                                return;
                            }
                            Logger.debug("->II 入库的数据 funcName = " +transactionState.toString());
                        }
                    }

                    // The base payload is built anew for each record when its job runs.
                    JSONArray VarialbeInfo = HarvestManager.getInstance().buildPayload().toJsonArray();

                    EventPayload eventInfo = new EventPayload(VarialbeInfo, defineInfo);

                    Logger.debug("## VariableBaseInfo ##" + VarialbeInfo.toString());
                    Logger.debug("## KeyInfo ##" + defineInfo.toString());
                    Logger.debug("Y(^o^)Y EventInfoFactory Y(^o^)Y" + eventInfo.toJson(type).toString());

                    try {
                        HarvestManager.getInstance().getPrimaryLimits().cacheItem(eventInfo.toJson(type));
                    } catch (Exception e) {
                        Logger.error("添加apm数据到内存失败！！", e);
                    }
                }
            };
            executor.execute(runnable);
            // The flag is raised as soon as the job is queued, before the worker has cached the
            // behavior record.
            if (type.equals("bh")) {
                AgentState.clearBehaviorsPending = true;
            }
        } catch (Exception e) {
            Logger.error("[insert cache]", e);
        }
    }

    /**
     * Copies timing, address, size and request fields from the listener's pending transaction onto
     * state; with no pending transaction, state is left as it was. Headers go through addHeaders,
     * while each other field is overwritten by its setter.
     */
    public static void copyTraceInfo(TransactionListener transactionListener, NetworkTransactionState state) {
        NetworkTransactionState from = transactionListener.getPendingTransaction();
        if (from != null) {
            state.setTimeStamp(from.getTimeStamp());
            state.setDnsTime(from.getDnsTime());
            state.setFuncName(from.getFuncName());
            state.setScheme(from.getScheme());
            state.setHost(from.getHost());
            state.setPort(from.getPort());
            state.setPath(from.getPath());
            state.setIp(from.getIp());
            state.setRequestEndTime(from.getRequestEndTime());
            state.setResponseEndTime(from.getResponseEndTime());
            state.setTcpTime(from.getTcpTime());
            state.setSslTime(from.getSslTime());
            state.setBytesSent(from.getBytesSent());
            state.setBytesReceived(from.getBytesReceived());
            state.setAppData(from.getAppData());
            state.addHeaders(from.getHeaders());
            state.setRequestMethod(from.getRequestMethod());
        }
    }

    public static void recordError(final String host, final int port, String name, Exception e) {
        TransactionState state = new TransactionState();
        state.setTraceId(UUID.randomUUID().toString());
        state.setTimestamp(System.currentTimeMillis());
        state.setActivity(AgentInfo.currentActivity);
        state.setFuncName(name);
        String apiName = TextUtils.isEmpty(host) ? "unknown" : host;
        if (port == 443) {
            state.setUrl("https://" + apiName);
        } else {
            state.setUrl("http://" + apiName);
        }

        ErrorCodeResolver.setErrorCodeFromException(state, e);

        // The saved flag is read after the error resolver has run; a record already marked as
        // saved is not inserted again.
        if (state.isSaved()) {
            return;
        }

        state.setSaved(true);
        state.setState(TransactionState.State.COMPLETE);
        // Insertion is asynchronous, so the log below can run before the worker has cached the
        // record.
        insertEvent(state, "er");
        String toast = "aps error 保存数据成功：\n" + state.toJsonArray().toString();
        Logger.info(toast);
    }

    /**
     * Adds a new trace id and a "func;start;dns" header, for example "conn;1000;12" for funcName
     * "conn", start 1000 and dnsTime 12. HttpURLConnection rejects setRequestProperty once it is
     * connected, so this call has to come before the connection opens.
     */
    public static void injectTraceHeaders(HttpURLConnection connection, long startTime, String funcName, int dnsTime) {
        if (connection != null) {
            connection.setRequestProperty("XRAY-TRACEID", UUID.randomUUID().toString());
            connection.setRequestProperty("XRAY-REQ-FUNC-ST-DNS", funcName + ";" + startTime + ";" + dnsTime);
        }
    }


    public static String extractIp(Serializable serializable) {
        if (serializable == null) {
            return "";
        }
        try {
            String[] url = serializable.toString().split("/");
            if (url != null && url.length == 2 && !TextUtils.isEmpty(url[1])) {
                return url[1].contains(":") ? url[1].split(":")[0] : url[1];
            }
        } catch (Exception e) {
            Logger.error("getIpAddr error!", e);
        }
        return "";
    }


}
