package com.hp.systinet.audit;

import java.io.Serializable;

/**
 * Describes a group of audit events: the numeric base of their ids and their category.
 */
public class EventBaseDescriptor implements Serializable {
    private static final long serialVersionUID = -3180552415720466315L;

    private final long baseId;
    private final String category;

    public EventBaseDescriptor(long baseId, String category) {
        this.baseId = baseId;
        this.category = category;
    }

    public long getBaseId() {
        return baseId;
    }

    public String getCategory() {
        return category;
    }

    public String toString() {
        return baseId + " " + category;
    }
}
