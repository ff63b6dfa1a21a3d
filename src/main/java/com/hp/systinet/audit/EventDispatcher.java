package com.hp.systinet.audit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes audit events to the audit log (the commons-logging log "com.hp.systinet.audit").
 */
public final class EventDispatcher {
    private static final Log log = LogFactory.getLog("com.hp.systinet.audit");

    private EventDispatcher() {
    }

    /**
     * Writes the event to the audit log; a null event is ignored.
     */
    public static void fire(Event event) {
        if (event == null) {
            return;
        }
        if (event.getResult() == EventResult.INFO) {
            log.info(event.toString());
        } else {
            log.warn(event.toString());
        }
    }
}
