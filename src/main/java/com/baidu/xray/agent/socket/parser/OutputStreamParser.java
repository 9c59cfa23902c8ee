package com.baidu.xray.agent.socket.parser;

/**
 * Parses the requests written to a socket: method and path, Host, the XRAY-TRACEID and
 * XRAY-REQ-FUNC-ST-DNS headers, and the end of each request.
 */
public class OutputStreamParser extends StreamParser {

    public OutputStreamParser(HttpStreamListener listener) {
        super(listener);
    }

    @Override
    protected boolean onStartLine(String line) {
        // Needs exactly three parts with the protocol last, as in "GET /a?b=1 HTTP/1.1". A path
        // containing a space is rejected.
        String[] parts = line.split(" ");
        if (parts.length != 3 || !parts[2].startsWith("HTTP/")) {
            return false;
        }
        listener.onMethodPath(parts[0], parts[1]);
        return true;
    }

    @Override
    protected void onHeader(String name, String value) {
        // The base class first records Content-Length, Transfer-Encoding and Content-Type.
        super.onHeader(name, value);
        if (name.equalsIgnoreCase("Host")) {
            listener.onOutHost(value);
        } else if (name.equalsIgnoreCase("XRAY-TRACEID")) {
            listener.onRandomId(value);
        } else if (name.equalsIgnoreCase("XRAY-REQ-FUNC-ST-DNS")) {
            listener.onHttpLibType(value);
        }
    }

    @Override
    protected long bodyLength() {
        // A positive Content-Length wins over chunked coding here. Without either, a request has
        // no body and is never read until close.
        return contentLength > 0 ? contentLength : chunked ? 1 : 0;
    }
}
