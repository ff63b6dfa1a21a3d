package com.hp.systinet.platform.sdm;

import java.util.Date;

/**
 * Writable view of the read-only system properties of an artifact, for the repository internals.
 */
public interface ReadonlyPropertiesSetter {

    void set_changeTimestamp(Date changeTimestamp);

    void set_owner(String owner);

    void set_revisionTimestamp(Date revisionTimestamp);

    void set_lastDataRevision(int lastDataRevision);

    void set_revision(int revision);

    void set_deleted(boolean deleted);

    void set_domainId(String domainId);

    void set_revisionCreator(String revisionCreator);
}
