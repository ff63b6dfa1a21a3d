/*
 * Declares the single bulk owner-change audit event and shares one EventBaseDescriptor built from
 * its own category and base id.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.audit.EventBaseDescriptor;

public enum RepositoryBulkAuditEvent {
    CHANGE_OWNER;

    public final static String CATEGORY = "platform.repository.bulk";
    public final static long BASE_ID = 12030;

    private final static EventBaseDescriptor BASE =
            new EventBaseDescriptor(BASE_ID, CATEGORY);

    public static EventBaseDescriptor getBaseDescriptor() {
        return BASE;
    }

}
