package com.hp.systinet.repository.exceptions;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.io.Serializable;
import java.util.Set;

/**
 * One relation duplicity: the target artifact, the sources pointing to it and the name of the relation.
 */
public class RelationDuplicityInfo implements Serializable {
    private static final long serialVersionUID = -4920530431526364869L;

    private final Uuid targetUuid;

    private final Set<Uuid> sourceUuids;

    private final String relationName;

    public RelationDuplicityInfo(Uuid targetUuid, Set<Uuid> sourceUuids, String relationName) {
        this.targetUuid = targetUuid;
        this.sourceUuids = sourceUuids;
        this.relationName = relationName;
    }

    public Uuid getTargetUuid() {
        return targetUuid;
    }

    public Set<Uuid> getSourceUuids() {
        return sourceUuids;
    }

    public String toString() {
        return relationName + ": " + sourceUuids + " -> " + targetUuid;
    }
}
