package com.baidu.xray.agent.socket.parser;

/**
 * What a StreamParser tells about the HTTP/1.x messages it reads; implemented by the socket's
 * request and response stream wrappers.
 */
public interface HttpStreamListener {
    /** A response's status line; false when the response matches no request with a URL. */
    boolean onStatusCode(int statusCode);

    /** A whole message was read: its size in bytes, headers included. */
    void onStreamBytes(int bytes);

    void onOutHost(String host);

    void onSaveData(int bytes, long endTime);

    void setParser(StreamParser parser);

    StreamParser getParser();

    StreamParser createParser();

    void onStreamContent(String content);

    void onContentType(String contentType);

    /** Value of the XRAY-TRACEID header. */
    void onRandomId(String traceId);

    /** Value of the XRAY-REQ-FUNC-ST-DNS header: "lib;startMs;dnsMs". */
    void onHttpLibType(String libType);

    String getRequestMethod();

    void onMethodPath(String method, String path);

    /**
     * Every header of a reported message, before the parser acts on it. Headers of a 1xx response
     * never arrive here.
     */
    void onHeaderParam(String name, String value);
}
