package com.baidu.xray.agent.socket.parser;

/**
 * The parser a stream falls back to after a parser fault: it reads nothing.
 */
public class NullStreamParser extends StreamParser {
    /**
     * Stateless, so one instance serves every stream.
     */
    public static final StreamParser instance = new NullStreamParser();

    private NullStreamParser() {
        // The null listener is never reached, since every parse entry point does nothing.
        super(null);
    }

    @Override
    public void parseByte(int b) {
    }

    @Override
    public void parseBytes(byte[] buffer, int offset, int count) {
    }

    @Override
    public void finish() {
    }

    @Override
    protected boolean onStartLine(String line) {
        return false;
    }

    @Override
    protected long bodyLength() {
        return 0;
    }
}
