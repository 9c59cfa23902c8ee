/*
 * Unchecked counterpart of AgentException, with the same three constructors for a message, a cause
 * or both.
 */
package com.baidu.xray.agent.socket;

public class AgentRuntimeException extends RuntimeException {

    public AgentRuntimeException(final String message) {
        this(message, null);
    }

    public AgentRuntimeException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public AgentRuntimeException(final Throwable cause) {
        super(cause);
    }
}
