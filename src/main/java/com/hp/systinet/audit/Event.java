package com.hp.systinet.audit;

import java.io.Serializable;

/**
 * One audit event: what happened (descriptor and code), how it ended, to which resource, and details.
 */
public class Event implements Serializable {
    private static final long serialVersionUID = 5460914003917417787L;

    private final EventBaseDescriptor descriptor;
    private final Enum<?> code;
    private final EventResult result;
    private final String resource;
    private final String detail;

    public Event(EventBaseDescriptor descriptor, Enum<?> code, EventResult result, String resource, String detail) {
        this.descriptor = descriptor;
        this.code = code;
        this.result = result;
        this.resource = resource;
        this.detail = detail;
    }

    public EventResult getResult() {
        return result;
    }

    /**
     * The id of the event: the base id of its descriptor plus the ordinal of its code.
     */
    public long getId() {
        return (descriptor == null ? 0 : descriptor.getBaseId()) + (code == null ? 0 : code.ordinal());
    }

    public String toString() {
        return "[" + getId() + "] " + (descriptor == null ? null : descriptor.getCategory()) + " " + code + " "
                + result + " resource=" + resource + " detail=" + detail;
    }
}
