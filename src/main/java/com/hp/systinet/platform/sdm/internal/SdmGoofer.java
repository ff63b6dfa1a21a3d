package com.hp.systinet.platform.sdm.internal;

import com.hp.systinet.platform.sdm.ReadonlyPropertiesSetter;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.platform.sdm.relation.impl.ReadonlyRelationPropertiesSetter;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.support.AbstractRelation;

import java.util.Date;

/**
 * Back door into SDM internals for the repository implementation. Artifacts must be
 * {@link AbstractArtifactBase}s and relations {@link AbstractRelation}s.
 */
public final class SdmGoofer {

    private SdmGoofer() {
    }

    /**
     * @param artifact an artifact
     * @return its database id (system property _localId), or null
     */
    public static Long getLocalId(ArtifactBase artifact) {
        return ((AbstractArtifactBase) artifact).get_localId();
    }

    /**
     * @param artifact an artifact
     * @return the same artifact as a setter of its read-only system properties
     */
    public static ReadonlyPropertiesSetter asReadonlyPropertiesSetter(ArtifactBase artifact) {
        return (ReadonlyPropertiesSetter) artifact;
    }

    /**
     * @param relation a relation
     * @return the same relation as a setter of its read-only fields
     */
    public static ReadonlyRelationPropertiesSetter asReadonlyRelationPropertiesSetter(Relation relation) {
        return (ReadonlyRelationPropertiesSetter) relation;
    }

    /**
     * Stores the time slice the artifact was read at.
     * @param artifact an artifact
     * @param sliceTime time slice, may be null
     */
    public static void set_sliceTime(ArtifactBase artifact, Date sliceTime) {
        ((AbstractArtifactBase) artifact).setSystemProperty(AbstractArtifactBase.SLICE_TIME, sliceTime);
    }

    /**
     * Stores the time slice the relation was read at.
     * @param relation a relation
     * @param sliceTime time slice, may be null
     */
    public static void set_sliceTimeToRelation(Relation relation, Date sliceTime) {
        ((AbstractRelation) relation).setSliceTime(sliceTime);
    }
}
