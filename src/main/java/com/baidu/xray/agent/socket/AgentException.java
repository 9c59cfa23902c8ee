/*
 * Checked exception that carries a message, a cause or both, and is thrown by the agent's
 * reflection helpers.
 */
package com.baidu.xray.agent.socket;

public class AgentException extends Exception {

    public AgentException(final String message) {
        this(message, null);
    }

    public AgentException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public AgentException(final Throwable cause) {
        super(cause);
    }
}
