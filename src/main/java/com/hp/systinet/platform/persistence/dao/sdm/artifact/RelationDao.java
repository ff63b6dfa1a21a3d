package com.hp.systinet.platform.persistence.dao.sdm.artifact;

import com.hp.systinet.platform.domain.DaoRelation;
import com.hp.systinet.repository.command.BaseCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;
import java.util.List;

/**
 * Persistence of relationship properties (DaoRelation rows) between artifacts.
 */
public interface RelationDao {

    /**
     * Relations stored on the artifact, limited to the selector's properties and to the time
     * (revisionDate, null: now) and lifecycle slice.
     */
    List<DaoRelation> getOutgoingRelations(ArtifactBase artifact, Date revisionDate, ArtifactPartSelector selector,
                                           BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRoot);

    /** Relations pointing to the artifact, within the same time and lifecycle slice. */
    List<DaoRelation> getIncomingRelations(ArtifactBase artifact, Date revisionDate, ArtifactPartSelector selector,
                                           BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRoot);

    /** Every stored relation targeting the UUID. */
    List<DaoRelation> getIncominRelationsByUuid(Uuid target);

    /**
     * Persists the relation and fills its targetPath, useType, targetDeleted and targetSdmName; throws
     * com.hp.systinet.repository.exceptions.RelationDuplicityException when it duplicates a stored one.
     */
    DaoRelation save(DaoRelation relation, String sourceSdmName);

    /** Ends (or, inPlace, removes) an outgoing relation of the artifact at the given time. */
    void removeRelation(DaoRelation relation, ArtifactBase artifact, Date when, boolean inPlace);

    /** Detaches the relation from the session. */
    void evictRelation(DaoRelation relation);

    /** Writes pending relation changes; must run before evictRelation. */
    void flush();

    /** Removes every relation from or to the artifacts. */
    void purgeRelations(List<Uuid> uuids);

    /** Sets the deleted flags of the relations of the artifacts. */
    void deleteRelations(List<Uuid> uuids);

    /** Clears the deleted flags of the relations of the artifacts. */
    void undeleteRelations(List<Uuid> uuids);

    /** Returns the target whose single-cardinality inverse would be violated by undeleting the source, or null. */
    Uuid existsSingleInversionRelation(Uuid source);
}
