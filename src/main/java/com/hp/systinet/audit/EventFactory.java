package com.hp.systinet.audit;

/**
 * Creates audit events, which are then handed to {@link EventDispatcher#fire(Event)}.
 */
public interface EventFactory {
    /**
     * Creates the audit event of the given group and code with its result, the audited resource and a detail text.
     */
    Event createEvent(EventBaseDescriptor base, Enum<?> code, EventResult result, String resource, String detail);
}
