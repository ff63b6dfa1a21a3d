package com.hp.systinet.audit.impl;

import com.hp.systinet.audit.Event;
import com.hp.systinet.audit.EventBaseDescriptor;
import com.hp.systinet.audit.EventFactory;
import com.hp.systinet.audit.EventResult;

/**
 * Creates plain {@link Event} objects.
 */
public class EventFactoryImpl implements EventFactory {
    public Event createEvent(EventBaseDescriptor base, Enum<?> code, EventResult result, String resource, String detail) {
        return new Event(base, code, result, resource, detail);
    }
}
