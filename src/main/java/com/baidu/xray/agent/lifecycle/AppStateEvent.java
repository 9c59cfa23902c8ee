package com.baidu.xray.agent.lifecycle;

import java.util.EventObject;

/**
 * The main Application event.
 */
public class AppStateEvent extends EventObject {

    /**
     * Constructs an event.
     *
     * @param source The object on which the Event initially occurred.
     * @throws IllegalArgumentException if source is null.
     */
    public AppStateEvent(Object source) {
        // The source must be non-null, as EventObject requires.
        super(source);
    }
}
