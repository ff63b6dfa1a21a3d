package com.hp.systinet.platform.sdm.relation.impl;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Writable view of the read-only fields of a relation, for the repository internals.
 */
public interface ReadonlyRelationPropertiesSetter {

    void setIncoming(boolean incoming);

    void setSourceId(Uuid sourceId);

    void setSourceArtifact(ArtifactBase sourceArtifact);
}
