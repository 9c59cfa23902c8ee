package com.baidu.xray.agent.socket.parser;

/**
 * Parses the responses read from a socket: the status code, the headers and the end of each
 * response, whose body ends by Content-Length, chunked coding or the end of the stream.
 */
public class InputStreamParser extends StreamParser {
    private int statusCode;

    public InputStreamParser(HttpStreamListener listener) {
        super(listener);
    }

    @Override
    protected boolean onStartLine(String line) {
        // The limit of 3 keeps a reason phrase with spaces whole: "HTTP/1.1 404 Not Found" gives
        // "HTTP/1.1", "404", "Not Found".
        String[] parts = line.split(" ", 3);
        if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
            return false;
        }
        // A non-numeric code throws NumberFormatException out of the parse call.
        statusCode = Integer.parseInt(parts[1]);
        // Interim 1xx responses such as 100 Continue are not reported. The final response follows
        // on the same stream.
        if (statusCode >= 200) {
            listener.onStatusCode(statusCode);
        }
        return true;
    }

    @Override
    protected void onHeader(String name, String value) {
        if (statusCode >= 200) {
            super.onHeader(name, value);
        }
    }

    @Override
    protected boolean isReported() {
        return statusCode >= 200;
    }

    @Override
    protected long bodyLength() {
        // No body for a 1xx, 204 or 304, or for the reply to a HEAD, whatever the headers say.
        if (statusCode < 200 || statusCode == 204 || statusCode == 304
                || "HEAD".equalsIgnoreCase(listener.getRequestMethod())) {
            return 0;
        }
        // With chunked coding, 1 only means "there is a body"; the parser then reads chunk sizes.
        // Without it, a Content-Length of -1 means read until the stream ends.
        return chunked ? 1 : contentLength;
    }
}
