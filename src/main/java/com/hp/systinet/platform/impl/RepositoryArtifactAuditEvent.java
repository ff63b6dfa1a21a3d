/*
 * Lists the five artifact audit events and shares one EventBaseDescriptor built from their
 * category and base id.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.audit.EventBaseDescriptor;

public enum RepositoryArtifactAuditEvent {

    CREATE, UPDATE, DELETE, UNDELETE, PURGE;

    public final static String CATEGORY = "platform.repository.artifact";
    public final static long BASE_ID = 12000;

    private final static EventBaseDescriptor BASE = new EventBaseDescriptor(BASE_ID, CATEGORY);

    public static EventBaseDescriptor getBaseDescriptor() {
        return BASE;
    }

}
