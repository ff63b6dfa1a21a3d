package com.hp.systinet.platform.events.impl;

import com.hp.systinet.lang.ExecutableParametrized;
import com.hp.systinet.lang.Uuid;
import com.hp.systinet.platform.persistence.dao.basic.ETagDao;
import com.hp.systinet.repository.events.ChangePropertyInfo;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.support.AbstractRelation;
import com.hp.systinet.repository.util.PropertyFilters;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * For one event, collects artifact uuids and collection (SDM type) names whose ETags must change.
 * Each set is then written with a single DAO call.
 */
public class ETagListenerImpl {
    private ETagDao eTagDao;
    private ArtifactRegistry registry;

    private boolean collectionETagsOn = false;

    public void setCollectionETagsOn(boolean collectionETagsOn) {
        this.collectionETagsOn = collectionETagsOn;
    }

    public boolean isCollectionETagsOn() {
        return collectionETagsOn;
    }

    /**
     * The event's own type and all its ancestor types always go into the collection set. The
     * artifact's own uuid is added unless the event is a purge.
     */
    public RepositoryEvent commonHandleEvent(RepositoryEvent event) throws RepositoryException {
        Set<String> updateCollectionETags = new HashSet<String>();
        Set<Uuid> updateArtifactETags = new HashSet<Uuid>();

        ArtifactBase artifact = event.getArtifact();
        final boolean isPurge = event.getType() == EventType.PURGE;
        // Delete and purge bump the sources of incoming relations. Other events bump the targets
        // of relations added to or removed from any changed property.
        if (isPurge || event.getType() == EventType.DELETE) {
            handleDeletePurgeTarget(event.getStoredArtifact(), updateCollectionETags, updateArtifactETags);
        } else {
            Map<String, ChangePropertyInfo> changePropertyMap = event.getChangePropertyInfos();
            if (changePropertyMap != null) {
                for (ChangePropertyInfo changeProp : changePropertyMap.values()) {
                    for (SinglePropertyValue value : changeProp.getAddedValues()) {
                        if (value instanceof Relation) {
                            Relation relation = (Relation) value;
                            updateTargetETag(relation, updateCollectionETags, updateArtifactETags);
                        }
                    }
                    for (SinglePropertyValue value : changeProp.getRemovedValues()) {
                        if (value instanceof Relation) {
                            Relation relation = (Relation) value;
                            updateTargetETag(relation, updateCollectionETags, updateArtifactETags);
                        }
                    }
                }
            }
        }
        updateCollectionETags(event.getSdmName(), updateCollectionETags);
        if (!isPurge) {// skip on purge
            updateArtifactETags.add(artifact.get_uuid());
        }
        processUpdateETags(updateCollectionETags, updateArtifactETags);
        // Runs after the updates. The purged uuid is deleted, using the event's uuid rather than
        // the artifact's.
        if (isPurge){
            eTagDao.deleteArtifactETag(event.getUuid());
        }

        return event;
    }


    public void setETagDao(ETagDao eTagDao) {
        this.eTagDao = eTagDao;
    }


    public void setRegistry(ArtifactRegistry registry) {
        this.registry = registry;
    }

    /**
     * Empty sets skip the DAO. Collection names are always collected but written only when
     * collectionETagsOn is true.
     */
    protected void processUpdateETags(Set<String> updateCollectionETags, Set<Uuid> updateArtifactETags) {

        if (!updateArtifactETags.isEmpty())
            eTagDao.updateArtifactETags(updateArtifactETags);

        if (collectionETagsOn && !updateCollectionETags.isEmpty())
            eTagDao.updateCollectionETags(updateCollectionETags);
    }

    /**
     * The descriptor must exist, because do-while dereferences it before any null check. Example:
     * C extends B extends A adds C, B and A.
     */
    protected void updateCollectionETags(String artifactSdmName, Set<String> collectionETags) {
        ArtifactDescriptor descriptor = registry.getArtifactDescriptor(artifactSdmName);

        do {
            collectionETags.add(descriptor.getSdmName());
            descriptor = descriptor.getExtendedArtifactDescriptor();
        } while (descriptor != null);

    }

    protected void handleDeletePurgeTarget(ArtifactBase artifact, final Set<String> collectionETags, final Set<Uuid> artifactETags) {
        // The cast to Relation relies on the incoming-relations filter yielding only relations.
        artifact.foreachProperty(PropertyFilters.RELATIONS_INCOMING_PROPERTY_FILTER, new ExecutableParametrized<Void, SinglePropertyValue>() {
            public Void execute(SinglePropertyValue p) {
                updateSourceETag((Relation) p, collectionETags, artifactETags);
                return null;
            }
        });

    }

    protected void updateTargetETag(Relation relation, Set<String> collectionETags, Set<Uuid> artifactETags) {
        // Missing targets add neither a uuid nor a collection name.
        if (!relation.isTargetMissing()) {
            artifactETags.add(relation.getTargetId());
            updateCollectionETags(relation.getTargetSdmName(), collectionETags);
        }
    }

    protected void updateSourceETag(Relation relation, Set<String> collectionETags, Set<Uuid> artifactETags) {
        artifactETags.add(relation.getSourceId());
        // A source SDM name is read via AbstractRelation, so any other Relation class throws
        // ClassCastException.
        updateCollectionETags(((AbstractRelation) relation).getSourceSdmName(), collectionETags);
    }
}
