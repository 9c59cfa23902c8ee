/*
 * Holds the measurements of one network request (timing phases, sizes, status, headers, error
 * details) and renders them as a positional report row or a log line. A record is filled either
 * field by field through the setters or in one step from a NetworkTransactionState, which also
 * takes the current activity from AgentInfo. errorCode alone decides which layout toJsonArray and
 * toLogString produce: zero gives the success layout, any other value the shorter error layout.
 */
package com.baidu.xray.agent.cache;

import com.baidu.xray.agent.info.AgentInfo;
import com.baidu.xray.agent.harvest.model.Reportable;
import com.baidu.xray.agent.util.Logger;
import com.baidu.xray.agent.util.UrlUtils;
import com.baidu.xray.agent.socket.NetworkTransactionState;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class TransactionState implements Reportable {

    /**
     * 该次交易的唯一标示
     */
    public String traceId = UUID.randomUUID().toString();

    /**
     * 执行该次交易任务的线程id
     */
    public long threadId = 0;

    /**
     * 入口时间戳
     */
    public long timestamp;

    /**
     * 请求的url
     */
    public String url = "";

    /**
     * Http 的method类型
     */
    public int httpMethod;

    /**
     * 响应时间
     */
    public int responseTime;

    /**
     * dns解析时间
     */
    public long dnsTime;

    /**
     * tcp握手时间
     */
    public long tcpTime;
    /**
     * ssl握手时间
     */
    public long sslTime;

    /* 记录请求至首包时间 */
    public long firstPackageTime;

    /**
     * http返回码
     */
    public int statusCode;

    /**
     * 本次request请求中，发送出去的bytes大小
     */
    public long bytesSent;

    /**
     * 本次response请求中，接受到的bytes大小
     */
    public long bytesReceived;

    /**
     * 当前网络请求的状态
     */
    public State state;

    /**
     * 是否落地到本地
     */
    public boolean isSaved = false;

    /**
     * 记录类型，nt 表示正常请求，er 表示出错
     */
    public String TYPE = "nt";

    /**
     * 当前请求是否走长连接通道
     */
    public int keepAlive = 0;

    /**
     * 错误码，0 表示无错误
     */
    public int errorCode = 0;

    /**
     * 当前用户打开的Activity的name或者id
     */
    public String activity = "N/A";

    /**
     * 本次网络访问API的名称
     */
    public String funcName = "HTTP";

    /**
     * 如果有错误信息，此处记录堆栈
     */
    public String errorStack = "unknown error!";

    /**
     * 请求头报文
     */
    public String requestHeader = "";

    /**
     * 请求体
     */
    public String requestData = "";

    /**
     * 返回的数据
     */
    public String responseData = "";

    /**
     * port 端口
     */
    public int port;

    /**
     * Set to READY only by the no-arg constructor and changed through setState; it appears in
     * toString but in neither the report row nor the log line.
     */
    public enum State {
        READY, SEND, COMPLETE
    }

    /**
     * traceId already holds a random UUID from its field initializer and errorCode is 0, so a new
     * record serializes in the success layout until setErrorCode runs.
     */
    public TransactionState() {
        state = State.READY;
    }

    /**
     * Copies the socket-level record's values. This constructor does not set state, so it stays
     * null, and errorCode is not copied, so the record starts in the success layout. The request
     * method must be non-null, because setMethodFromString calls toUpperCase on it.
     */
    public TransactionState(NetworkTransactionState transaction) {
        setTraceId(transaction.getTraceId());
        setThreadId(transaction.getThreadId());
        setTcpTime(transaction.getTcpTime());
        setSslTime(transaction.getSslTime());
        setFirstPackageTime(transaction.getFirstPacketTime());
        setUrl(transaction.getUrl());
        setTimestamp(transaction.getTimeStamp());
        setResponseTime(transaction.getTotalTime());
        setBytesSent(transaction.getBytesSent());
        setBytesReceived(transaction.getBytesReceived());
        setFuncName(transaction.getFuncName());
        setStatusCode(transaction.getStatusCode());
        setDnsTime(transaction.getDnsTime());
        setMethodFromString(transaction.getRequestMethod());
        // The activity is read from the shared AgentInfo.currentActivity at construction time, not
        // from the transaction being copied.
        setActivity(AgentInfo.currentActivity);
        setKeepAlive(transaction.getKeepAlive());
        setPort(transaction.getPort());
        // A null or empty header map leaves requestHeader as "".
        setRequestHeaderMap(transaction.getHeaders());
    }

    /**
     * 设置HTTP的请求方式
     */
    private void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    /**
     * 设置本次交易的响应时间
     */
    private void setResponseTime(int responseTime) {
        // Reached from the copying constructor and from updateResponseTime.
        this.responseTime = responseTime;
    }

    /**
     * Reverses the numbering made by setMethodFromString; 7 (an unrecognised method) and any other
     * value, including the 0 of a record that never had a method set, print as "N/A". For example
     * 2 gives "POST".
     */
    private String toMethodName(int method) {
        String methodName;
        switch (method) {
            case 1:
                methodName = "GET";
                break;
            case 2:
                methodName = "POST";
                break;
            case 3:
                methodName = "PUT";
                break;
            case 4:
                methodName = "HEAD";
                break;
            case 5:
                methodName = "OPTIONS";
                break;
            case 6:
                methodName = "PATCH";
                break;
            default:
                methodName = "N/A";
        }
        return methodName;
    }

    public void setDnsTime(long dnsTime) {
        this.dnsTime = dnsTime;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }


    public void setTcpTime(long time) {
        this.tcpTime = time;
    }

    public void setFuncName(String name) {
        this.funcName = name;
    }

    @Override
    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();
        // The success row has 19 entries in a fixed order and the error row 8; readers take values
        // by position, so reordering or removing a put changes what every later entry means.
        if (this.errorCode == 0) {
            jsonArray.put(traceId);
            jsonArray.put(timestamp);
            jsonArray.put(url);
            jsonArray.put(httpMethod);
            jsonArray.put(responseTime);
            jsonArray.put(statusCode);
            jsonArray.put(bytesSent);
            jsonArray.put(bytesReceived);
            jsonArray.put(activity);
            jsonArray.put(funcName);
            jsonArray.put(dnsTime);
            jsonArray.put(tcpTime);
            jsonArray.put(sslTime);
            jsonArray.put(firstPackageTime);
            jsonArray.put(keepAlive);
            jsonArray.put(requestHeader);
            // These three null placeholders keep the success row at 19 entries.
            jsonArray.put(null);
            jsonArray.put(null);
            jsonArray.put(null);
        } else {
            // The error row omits method, status, sizes, activity and phase timings, and adds
            // errorCode, the stack text and the request body.
            jsonArray.put(traceId);
            jsonArray.put(timestamp);
            jsonArray.put(url);
            jsonArray.put(responseTime);
            jsonArray.put(errorCode);
            jsonArray.put(errorStack);
            jsonArray.put(requestHeader);
            jsonArray.put(requestData);
        }
        return jsonArray;
    }

    public void setSslTime(long time) {
        this.sslTime = time;
    }

    @Override
    public String toLogString() {
        StringBuilder Sb = new StringBuilder();
        Sb.append("time=").append(UrlUtils.formatTimestamp(this.timestamp)).append(", ");
        Sb.append("url=").append(this.url).append(", ");
        Sb.append("method=").append(toMethodName(this.httpMethod)).append(", ");
        // The cost printed here is responseTime, which holds the total duration of the request.
        Sb.append("cost=").append(this.responseTime).append(", ");
        Sb.append("dns=").append(this.dnsTime).append(", ");
        Sb.append("tcp=").append(this.tcpTime).append(", ");
        Sb.append("ssl=").append(this.sslTime).append(", ");
        Sb.append("first package=").append(this.getFirstPackageTime()).append(", ");
        Sb.append("header=").append(this.requestHeader).append(", ");
        Sb.append("request=").append(this.requestData).append(", ");
        if (this.errorCode == 0) {
            Sb.append("statusCode=").append(this.statusCode).append(", ");
            Sb.append("sentBytes=").append(this.bytesSent).append(", ");
            Sb.append("receivedBytes=").append(this.bytesReceived).append(", ");
            Sb.append("response=").append(this.responseData);
        } else {
            Sb.append("errorCode=").append(this.errorCode).append(", ");
            Sb.append("stack=").append(this.errorStack);
        }
        Sb.append("\n");
        return Sb.toString();
    }

    public void setFirstPackageTime(long time) {
        this.firstPackageTime = time;
    }

    /**
     * 设置例如DNS无法解析等类型的错误码
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        this.TYPE = "er";
    }

    /**
     * 更新请求的响应时间
     */
    public void updateResponseTime(long timeStamp) {
        // The value is stored as a response time with no subtraction. The long-to-int cast keeps
        // only the low 32 bits, so 2147483648 becomes -2147483648.
        int responseTime = (int) timeStamp;
        try {
            setResponseTime(responseTime);
        } catch (Exception e) {
            Logger.error("setResponseTime error!!", e);
        }
    }

    public void setKeepAlive(int keepAlive0) {
        this.keepAlive = keepAlive0;
    }

    /**
     * 设置已经发送的数据长度
     */
    public void setBytesSent(long size) {
        this.bytesSent = size;
    }

    /**
     * 设置从服务器端接收到的数据长度
     */
    public void setBytesReceived(long size) {
        this.bytesReceived = size;
    }

    public void setTraceId(String id) {
        this.traceId = id;
    }

    /**
     * 记录网络请求异常，例如：无法联网，网络超时等，堆栈信息
     */
    public void setErrorStack(String errorStack) {
        this.errorStack = errorStack;
    }

    /**
     * 记录网络请求头信息
     */
    public void setRequestHeader(String header) {
        this.requestHeader = header;
        // 请求头可能包含凭据，日志中只记录长度
        Logger.debug("设置请求头信息 : " + (header == null ? 0 : header.length()));
    }

    public void setMethodFromString(String method) {
        // Comparison ignores case: "post" gives 2, "Get" gives 1, PUT 3, HEAD 4, OPTIONS 5, PATCH
        // 6, and anything else, such as "DELETE", gives 7, which toMethodName prints as "N/A".
        setHttpMethod(method.toUpperCase().equals("POST") ? 2 : method.toUpperCase().equals("GET") ?
                1 : method.toUpperCase().equals("PUT") ? 3 : method
                .toUpperCase().equals("HEAD") ? 4 : method.toUpperCase().equals("OPTIONS") ? 5 : method
                .toUpperCase().equals("PATCH") ? 6 : 7);
    }

    public void setTimestamp(long timestamp1) {
        timestamp = timestamp1;
    }

    /**
     * 更新本次网络请求的状态
     */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * 设置req报文头内容
     */
    public void setRequestHeaderMap(ConcurrentHashMap<String, String> map) {
        // Each entry becomes "key: value" plus a newline, so {"Host": "a.com"} yields "Host:
        // a.com\n"; entries appear in the map's iteration order, which ConcurrentHashMap does not
        // define. A null or empty map leaves the current requestHeader unchanged, and any
        // Exception is logged rather than thrown.
        try {
            if (map != null && map.size() != 0) {
                StringBuilder sb = new StringBuilder();
                for (String key : map.keySet()) {
                    // If another thread removes the key after keySet was read, get returns null
                    // and the word "null" is appended.
                    String itemStr = map.get(key);
                    sb.append(key);
                    sb.append(": ");
                    sb.append(itemStr);
                    sb.append("\n");
                }
                setRequestHeader(sb.toString());
            }
        } catch (Exception e) {
            Logger.error("setReqHeader error!!", e);
        }
    }

    public boolean isSaved() {
        return isSaved;
    }

    public long getTcpTime() {
        return tcpTime;
    }

    public long getSslTime() {
        return sslTime;
    }

    public long getFirstPackageTime() {
        return firstPackageTime;
    }

    public int getResponseTime() {
        return responseTime;
    }

    public int getPort() {
        return port;
    }

    public long getTimeStamp() {
        return timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setSaved(boolean saved) {
        isSaved = saved;
    }

    public void setPort(int port1) {
        port = port1;
    }

    public void setStatusCode(int statusCode1) {
        statusCode = statusCode1;
    }

    public void setUrl(String url1) {
        url = url1;
    }

    @Override
    public String toString() {
        // A debug dump that includes state and TYPE, which neither the report row nor the log line
        // carries.
        return "TransactionState{" + "traceID='" + traceId + '\'' + ", threadId=" + threadId +
                ", timeStamp=" + timestamp + ", url='" + url + '\'' + ", httpMethod=" + httpMethod
                + ", responseTime=" + responseTime + ", dnsTime=" + dnsTime + ", tcpHandShakeTime="
                + tcpTime + ", sslHandShakeTime=" + sslTime + ", firstPackageTime="
                + firstPackageTime + ", statusCode=" + statusCode + ", bytesSend=" + bytesSent
                + ", bytesReceived=" + bytesReceived + ", state=" + state + ", isSaved=" + isSaved
                + ", TYPE='" + TYPE + '\'' + ", errorCode=" + errorCode + ", curPage='" + activity
                + '\'' + ", funcName='" + funcName + '\'' + ", stack='" + errorStack + '\''
                + ", reqHeader='" + requestHeader + '\'' + ", reqData='" + requestData + '\''
                + ", respData='" + responseData + '\'' + ", isKeepAlive=" + keepAlive + ", port="
                + port + '}';
    }

    public void setThreadId(long threadId) {
        // Each assignment is logged at debug level.
        Logger.debug("此处设置当前threadId = " + threadId);
        this.threadId = threadId;
    }
}
