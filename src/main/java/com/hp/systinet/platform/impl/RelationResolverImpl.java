/*
 * Loads the artifacts at the far end of relations and records the outcome on each relation object.
 * Every public variant funnels into resolveRelation. It builds a GetCommand from the relation's
 * ids, revision, slice time and lifecycle settings, then asks the injected RepositoryService for
 * the artifact. The list and per-artifact variants loop over it, and the name-based variants first
 * pick relations out of an artifact's properties with gatherNotNullRelations. Results are written
 * back through setters on AbstractRelation, so callers read resolution state from the relations
 * they passed in, and the overloads without a timestamp pass null on.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.RelationDao;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.RelationResolver;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.exceptions.AccessControlException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.support.AbstractRelation;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class RelationResolverImpl implements RelationResolver {
    /**
     * Source of every artifact lookup; it must be set before any resolve call, because each
     * resolution goes through it.
     */
    private RepositoryService repository;
    private RelationDao relationDao;
    private ArtifactDao artifactDao;

    /**
     * Incoming relations fetch the source artifact and outgoing ones fetch the target. The result
     * is null when read access is denied or an outgoing target no longer exists. The relation ends
     * up marked resolved unless an exception other than AccessControlException escapes, and any
     * Relation passed in must be an AbstractRelation or the cast fails.
     */
    public ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
        ArtifactBase ab = null;
        AbstractRelation aRelation = (AbstractRelation) relation;
        if (relation.isIncoming()) {
            try {
                GetCommand gc = new GetCommand(relation.getSourceId(), partSelector, timestamp);

                // Slice time, lifecycle view and lifecycle root travel with the relation, so the
                // lookup sees the same point in time and view as the artifact the relation was
                // loaded from.
                gc.setRevisionDate(((AbstractRelation) relation).getSliceTime());
                gc.setLifecycleView(((AbstractRelation) relation).getLifecycleView());
                gc.setLifecycleRootUuid(((AbstractRelation) relation).getLifecycleRootUuid());
                ab = repository.getArtifact(gc);
                aRelation.setSourceReadPermission(true);
                SdmGoofer.asReadonlyRelationPropertiesSetter(aRelation).setSourceArtifact(ab);
            } catch (AccessControlException e) {
                // Denied access is recorded, not thrown; ab stays null, so the caller gets null
                // and the relation is still marked resolved below.
                aRelation.setSourceReadPermission(false);
            }
            aRelation.setResolved(true);
            return ab;
        } else {
            try {
                // A pinned target revision selects that exact revision, and the timestamp argument
                // is then not given to the command.
                if (relation.getTargetRevision() != null) {
                    GetCommand gt = new GetCommand(relation.getTargetId(), partSelector);

                    gt.setRevisionNumber(relation.getTargetRevision());
                    gt.setRevisionDate(((AbstractRelation) relation).getSliceTime());
                    gt.setLifecycleView(((AbstractRelation) relation).getLifecycleView());
                    gt.setLifecycleRootUuid(((AbstractRelation) relation).getLifecycleRootUuid());
                    ab = repository.getArtifact(gt);
                } else {
                    // Without a pinned revision the target is looked up as of the given timestamp,
                    // the same way as the incoming case.
                    GetCommand gc = new GetCommand(relation.getTargetId(), partSelector, timestamp);
                    gc.setRevisionDate(((AbstractRelation) relation).getSliceTime());
                    gc.setLifecycleView(((AbstractRelation) relation).getLifecycleView());
                    gc.setLifecycleRootUuid(((AbstractRelation) relation).getLifecycleRootUuid());
                    ab = repository.getArtifact(gc);
                }
                // A null result on the target side is recorded as a deleted target; read
                // permission is set to null because access was never decided.
                if (ab == null) {
                    aRelation.setTargetDeleted(true);
                    aRelation.setTargetReadPermission(null);
                    aRelation.setResolved(true);
                    return null;
                }
                aRelation.setTargetReadPermission(true);
                aRelation.setTargetArtifact(ab);
            } catch (AccessControlException e) {
                // Denied target: permission is false and no target artifact is set, then control
                // falls through to mark the relation resolved and return null.
                aRelation.setTargetReadPermission(false);
            }
        }
        aRelation.setResolved(true);
        return ab;

    }

    /**
     * Returns one entry per relation in the same order, with null entries wherever resolveRelation
     * returned null. For example, three relations whose second target is deleted give [a, null,
     * c]. An exception stops the loop, leaving earlier relations resolved and later ones
     * untouched.
     */
    public List<ArtifactBase> resolveRelations(List<? extends Relation> relations, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
        ArrayList<ArtifactBase> list = new ArrayList<ArtifactBase>();
        for (Relation rel : relations) {
            list.add(resolveRelation(rel, partSelector, timestamp));
        }
        return list;
    }

    /**
     * Only the named relation properties that hold a value are resolved; the returned list holds
     * the relation objects themselves, now carrying their resolution state.
     */
    public List<Relation> resolveSpecificRelations(ArtifactBase artifact, Set<String> relationNames, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
        List<Relation> relations = gatherNotNullRelations(relationNames, artifact);
        return resolveValidRelationsInternal(relations, artifact, partSelector, timestamp);
    }

    /**
     * Resolves the named relations of each artifact in place and discards the artifacts they point
     * to. The result is a new list with the same artifacts in the same order, so changing it does
     * not touch the input list.
     */
    public <T extends ArtifactBase> List<T> resolveSpecificRelations(List<T> artifacts, Set<String> relationNames, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
        List<T> returnArtifacts = new ArrayList<T>(artifacts);
        for (ArtifactBase artifact : artifacts) {
            List<Relation> relations = gatherNotNullRelations(relationNames, artifact);
            resolveRelations(relations, partSelector, timestamp);
        }
        return returnArtifacts;
    }

    /**
     * Should return non-null relations because we try to resolve them. null relations are stored as null references
     * (and also  physical nulls) in relation collection.  
     *
     * @param relationNames string identifiers of relations
     * @param artifact      artifact with properties
     * @return all relations specified by relationNames
     */
    private List<Relation> gatherNotNullRelations(Set<String> relationNames, ArtifactBase artifact) {
        List<Relation> relations = new ArrayList<Relation>();
        ArtifactDescriptor artifactDescriptor = artifact.getArtifactDescriptor();
        for (String relationName : relationNames) {
            PropertyDescriptor propertyDescriptor = artifactDescriptor.getPropertyDescriptor(relationName);
            // A null property value means the relation is unset, so that name contributes nothing.
            if (artifact.getProperty(relationName) != null) {
                // Multi-valued relations add every element of their collection; single-valued ones
                // add their one relation.
                if (propertyDescriptor.getPropertyCardinality().isMultiple())
                    relations.addAll(artifact.getMultiRelationProperty(relationName));
                else
                    relations.add(artifact.getRelationProperty(relationName));
            }
        }
        return relations;
    }

    public List<Relation> resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
        // All relations of the artifact are resolved, not a chosen subset.
        List<Relation> relations = artifact.getRelations();
        return resolveValidRelationsInternal(relations, artifact, partSelector, timestamp);
    }

    /**
     * Resolves each relation in place and returns the very list it was given, not a copy; the
     * artifact argument is not consulted.
     */
    public List<Relation> resolveValidRelationsInternal(List<Relation> relations, ArtifactBase artifact, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
        for (Relation relation : relations) {
            resolveRelation(relation, partSelector, timestamp);
        }
        return relations;
    }


    public <T extends ArtifactBase> List<T> resolveValidRelations(List<T> artifacts, ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException {
        // not implemented, always returns null
        return null;
    }

    public RepositoryService getRepository() {
        return repository;
    }

    public void setRepository(RepositoryService repository) {
        this.repository = repository;
    }

    public RelationDao getRelationDao() {
        return relationDao;
    }

    public void setRelationDao(RelationDao relationDao) {
        this.relationDao = relationDao;
    }

    public ArtifactDao getArtifactDao() {
        return artifactDao;
    }

    public void setArtifactDao(ArtifactDao artifactDao) {
        this.artifactDao = artifactDao;
    }

    //------------------------------------------------------------------------
    //-- timestamp: null
    //------------------------------------------------------------------------

    public ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector partSelector) throws RepositoryException {
        // The null timestamp reaches the GetCommand constructor, while the revision date still
        // comes from the relation's slice time.
        return resolveRelation(relation, partSelector, null);
    }

    public List<ArtifactBase> resolveRelations(List<? extends Relation> relations, ArtifactPartSelector partSelector) throws RepositoryException {
        return resolveRelations(relations, partSelector, null);
    }

    public List<Relation> resolveSpecificRelations(ArtifactBase artifact, Set<String> relationNames, ArtifactPartSelector partSelector) throws RepositoryException {
        return resolveSpecificRelations(artifact, relationNames, partSelector, null);
    }

    public <T extends ArtifactBase> List<T> resolveSpecificRelations(List<T> artifacts, Set<String> relationNames, ArtifactPartSelector partSelector) throws RepositoryException {
        return resolveSpecificRelations(artifacts, relationNames, partSelector, null);
    }

    public List<Relation> resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector partSelector) throws RepositoryException {
        return resolveValidRelations(artifact, partSelector, null);
    }

    public <T extends ArtifactBase> List<T> resolveValidRelations(List<T> artifacts, ArtifactPartSelector partSelector) throws RepositoryException {
        return resolveValidRelations(artifacts, partSelector, null);
    }
}
