package com.hp.systinet.repository.sdm.properties;

import com.hp.systinet.repository.sdm.ArtifactBase;

/**
 * Value of a relationship property: a link from a source artifact to a target artifact.
 */
public interface Relation extends SinglePropertyValue {

    /**
     * @return name of the relationship property holding this relation
     */
    String getName();

    /**
     * @return true if the relation is seen from its target (incoming relationship property)
     */
    boolean isIncoming();

    /**
     * @return true if the relation is seen from its source
     */
    boolean isOutgoing();

    /**
     * @return the resolved source artifact, or null when not resolved
     */
    ArtifactBase getSourceArtifact();

    /**
     * @return the resolved target artifact, or null when not resolved
     */
    ArtifactBase getTargetArtifact();

    /**
     * @return true if the target artifact does not exist (no target id or target deleted)
     */
    boolean isTargetMissing();

    /**
     * @return uuid of the target artifact, may be null
     */
    Uuid getTargetId();

    /**
     * @return artifact type name of the target
     */
    String getTargetSdmName();

    /**
     * @return uuid of the source artifact
     */
    Uuid getSourceId();

    /**
     * @return use type of the relation (e.g. "provider"), may be null
     */
    String getUseType();

    /**
     * @return true if the relation is pinned to the target revision {@link #getTargetRevision()}
     */
    boolean isExact();

    /**
     * @return pinned target revision, or null for a relation to the latest revision
     */
    Integer getTargetRevision();
}
