package com.baidu.xray.agent.socket.parser;

import java.io.ByteArrayOutputStream;

/**
 * Byte-fed HTTP/1.x message parser: the start line, the headers, then a body sized by
 * Content-Length, chunked coding or (for responses) the end of the stream. Subclasses read the
 * start line and decide the body; each whole message is reported to the listener with its size.
 */
public abstract class StreamParser {
    private static final int START = 0, HEADERS = 1, BODY = 2, CHUNK_SIZE = 3, CHUNK_DATA = 4,
            CHUNK_END = 5, TRAILERS = 6, UNTIL_CLOSE = 7;
    /**
     * 64 KiB. A longer start, header or chunk-size line throws IllegalStateException instead of
     * growing the buffer.
     */
    private static final int MAX_LINE = 64 * 1024;

    protected final HttpStreamListener listener;
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();
    private int state = START;
    private long remaining;
    /**
     * Every byte of the current message, line ends and body included.
     */
    private int messageBytes;
    /**
     * -1 means no usable Content-Length was seen.
     */
    protected long contentLength = -1;
    protected boolean chunked;

    protected StreamParser(HttpStreamListener listener) {
        this.listener = listener;
    }

    /** The message's first line; false when the line is no HTTP start line. */
    protected abstract boolean onStartLine(String line);

    /** After the headers: the body's length, 0 for none, -1 until the stream ends. */
    protected abstract long bodyLength();

    /** Whether the message just read is reported (a response's 1xx is not). */
    protected boolean isReported() {
        return true;
    }

    protected void onHeader(String name, String value) {
        listener.onHeaderParam(name, value);
        if (name.equalsIgnoreCase("Content-Length")) {
            try {
                contentLength = Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                contentLength = -1;
            }
        } else if (name.equalsIgnoreCase("Transfer-Encoding")) {
            chunked = value.toLowerCase().contains("chunked");
        } else if (name.equalsIgnoreCase("Content-Type")) {
            listener.onContentType(value);
        }
    }

    public void parseBytes(byte[] buffer, int offset, int count) {
        for (int i = offset; i < offset + count; i++) {
            // The mask maps signed bytes to 0..255, so the parser sees each byte as an unsigned
            // value.
            parseByte(buffer[i] & 0xff);
        }
    }

    public void parseByte(int b) {
        // Counted before the switch, so body bytes are counted too.
        messageBytes++;
        switch (state) {
            case BODY:
            case CHUNK_DATA:
                // The message ends on its last body byte, without waiting for the next one.
                if (--remaining <= 0) {
                    if (state == BODY) {
                        endMessage();
                    } else {
                        state = CHUNK_END;
                    }
                }
                return;
            case UNTIL_CLOSE:
                return;
            default:
                // Lines end at LF. The CR of a CRLF is dropped by the trim below.
                if (b != '\n') {
                    if (line.size() >= MAX_LINE) {
                        throw new IllegalStateException("HTTP line too long");
                    }
                    line.write(b);
                    return;
                }
                String text = line.toString().trim();
                line.reset();
                onLine(text);
        }
    }

    private void onLine(String text) {
        switch (state) {
            case START:
                // Blank lines before a start line, such as a stray CRLF, are not counted into the
                // next message.
                if (text.isEmpty()) {
                    messageBytes = 0;
                } else if (!onStartLine(text)) {
                    // Any line that is no HTTP start line stops parsing with an exception.
                    throw new IllegalStateException("Not an HTTP start line: " + text);
                } else {
                    state = HEADERS;
                }
                break;
            case HEADERS:
                if (!text.isEmpty()) {
                    int colon = text.indexOf(':');
                    // Lines without a colon, or starting with one, are ignored.
                    if (colon > 0) {
                        onHeader(text.substring(0, colon).trim(), text.substring(colon + 1).trim());
                    }
                    break;
                }
                // The body is decided only once all headers are in.
                long length = bodyLength();
                if (length == 0) {
                    endMessage();
                } else if (chunked) {
                    state = CHUNK_SIZE;
                } else if (length > 0) {
                    remaining = length;
                    state = BODY;
                } else {
                    // A negative length means the body runs to the end of the stream; finish
                    // closes it.
                    state = UNTIL_CLOSE;
                }
                break;
            case CHUNK_SIZE:
                int semicolon = text.indexOf(';');
                // Hex size with extensions dropped: "1a;name=x" gives 26. A non-hex size throws
                // NumberFormatException.
                remaining = Long.parseLong(semicolon < 0 ? text : text.substring(0, semicolon), 16);
                // A zero-size chunk is the last one. Trailers follow until a blank line.
                state = remaining == 0 ? TRAILERS : CHUNK_DATA;
                break;
            case CHUNK_END:
                // The line after a chunk's data is its closing CRLF; its content is ignored.
                state = CHUNK_SIZE;
                break;
            // Trailer lines are ignored. The blank line ends the message.
            case TRAILERS:
                if (text.isEmpty()) {
                    endMessage();
                }
                break;
            default:
        }
    }

    private void endMessage() {
        // The size and the report decision are taken before the reset. The listener is called once
        // the parser is ready for the next message.
        int bytes = messageBytes;
        boolean reported = isReported();
        state = START;
        messageBytes = 0;
        contentLength = -1;
        chunked = false;
        if (reported) {
            listener.onStreamBytes(bytes);
        }
    }

    /** The stream ends: a body read until the end is whole now. */
    public void finish() {
        // Only a body read until close is ended here. A message cut short in any other state is
        // not reported.
        if (state == UNTIL_CLOSE) {
            endMessage();
        }
    }
}
