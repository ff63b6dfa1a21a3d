/*
 * Loads stored relation rows into an artifact's relationship properties and writes its outgoing
 * relations on save or update. It also repoints incoming relations when a target identity changes,
 * and hands delete, undelete, purge and cardinality checks to the relation DAO. Loading goes
 * through onLoadAndFind, which resets the selected relationship properties and then rebuilds
 * relation values from outgoing and then incoming DAO rows. Saving and updating compare in-memory
 * relations with stored rows, save the new ones, gather every duplicity failure into one
 * exception, and remove stored rows the artifact no longer holds. Each writing path flushes the
 * DAO before evicting the rows it touched.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.domain.DaoRelation;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.RelationDao;
import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.platform.sdm.relation.impl.ReadonlyRelationPropertiesSetter;
import com.hp.systinet.repository.command.BaseCommand;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.exceptions.RelationDuplicityException;
import com.hp.systinet.repository.exceptions.RelationDuplicityInfo;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.ArtifactTool;
import com.hp.systinet.repository.sdm.PropertyRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.properties.support.AbstractRelation;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.sdm.propertytypes.PortDocumentRelationship;
import com.hp.systinet.repository.sdm.propertytypes.QnamedDocumentRelationship;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

public class RelationHandlerImpl implements RelationHandlerIface {
    /**
     * Injected only through setRelationDao, which is marked required; every load, save, update and
     * lifecycle method goes through this DAO.
     */
    private RelationDao relationDao;

    @Autowired
    private ArtifactDao artifactdao;

    @Autowired
    private ArtifactTool artifactTool;

    @Autowired
    private ArtifactRegistry artifactRegistry;

    @Autowired
    private PropertyRegistry propertyRegistry;


    /**
     * Uses the command's slice time as the revision date, so relations are read as they were at
     * that time; the loaded rows are evicted afterwards.
     */
    public void onFind(ArtifactBase artifact, FindCommand command) {
        Validate.notNull(command);
        onLoadAndFind(artifact, command.getArtifactPartSelector(), command.getSliceTime(), command.getLifecycleView(), command.getLifecycleRootUuid(), true);
    }

    /**
     * Same as onFind, but uses the command's revision date to pick which state of the relations to
     * read.
     */
    public void onLoad(ArtifactBase artifact, GetCommand command) {
        Validate.notNull(command);
        onLoadAndFind(artifact, command.getArtifactPartSelector(), command.getRevisionDate(), command.getLifecycleView(), command.getLifecycleRootUuid(), true);
    }

    /**
     * Narrows the selector to properties that are defined on the descriptor and are relationships;
     * when none remain, no DAO query is made.
     */
    public void onFetch(ArtifactBase artifact, ArtifactPartSelector artifactPartSelector) {
        Validate.notNull(artifactPartSelector);
        List<String> newPropertyNames = new ArrayList<String>();
        for (String propertyName : artifactPartSelector.evaluatePropertiesNames(artifact.getArtifactDescriptor())) {
            if (artifact.getArtifactDescriptor().isPropertyDefined(propertyName)) {
                if (artifact.getArtifactDescriptor().getPropertyDescriptor(propertyName).isRelationship()) {
                    newPropertyNames.add(propertyName);
                }
            }
        }
        if (newPropertyNames.size() > 0) {
            // The date, lifecycle view and lifecycle root are passed as null, so the query is not
            // pinned to a revision or lifecycle view.
            onLoadAndFind(artifact, new ArtifactPartSelector(newPropertyNames), null, null, null, true);
        }
    }

    /**
     * Returns only the outgoing rows; the incoming list is kept just so it can be evicted. With
     * evictAfter false the caller owns the returned rows and must evict them itself, as onUpdate
     * does.
     */
    private List<DaoRelation> onLoadAndFind(ArtifactBase artifact, ArtifactPartSelector artifactPartSelector, Date revisionDate, BaseCommand.LifecycleView lifecycleView, Uuid uuidOfLifecycle, boolean evictAfter) {
        Validate.notNull(artifact);
        List<DaoRelation> returnOutgoingRelations = null;
        List<DaoRelation> returnIncomingRelations = null;
        boolean existOutgoingRelation = false;
        boolean existIncomingRelation = false;
        ArtifactDescriptor descriptor = artifact.getArtifactDescriptor();
        // Resets each selected relationship property first (multi-valued ones re-initialized,
        // single-valued ones set to null), so rows loaded below replace the old values instead of
        // adding to them. It also notes which directions are needed.
        if (artifactPartSelector != null) {
            List<String> properties = artifactPartSelector.evaluatePropertiesNames(artifact.getArtifactDescriptor());
            for (String name : properties) {
                if (descriptor.isPropertyDefined(name)) {
                    if (descriptor.getPropertyDescriptor(name).isRelationship()) {
                        if (descriptor.getPropertyDescriptor(name).getPropertyCardinality().isMultiple()) {
                            artifact.initProperty(name);
                        } else {
                            artifact.setProperty(name, null);
                        }
                        if (descriptor.getPropertyDescriptor(name).isIncomingRelationship()) {
                            existIncomingRelation = true;
                        } else {
                            existOutgoingRelation = true;
                        }
                    }
                }
            }
        }
        // Runs outgoing first, then incoming; a direction is queried only when a selected property
        // of that direction was seen above.
        boolean[] booleanEnum = {false, true};
        for (boolean inversion : booleanEnum) {
            if ((inversion && existIncomingRelation) || (!inversion && existOutgoingRelation)) {
                List<DaoRelation> daoRelations;
                if (inversion) {
                    daoRelations = relationDao.getIncomingRelations(artifact, revisionDate, artifactPartSelector, lifecycleView, uuidOfLifecycle);
                    returnIncomingRelations = daoRelations;
                } else {
                    daoRelations = relationDao.getOutgoingRelations(artifact, revisionDate, artifactPartSelector, lifecycleView, uuidOfLifecycle);
                    returnOutgoingRelations = daoRelations;
                }
                List<String> evaluatedPropertiesNames = artifactPartSelector.evaluatePropertiesNames(artifact.getArtifactDescriptor());
                for (DaoRelation daoRelation : daoRelations) {
                    String propertyName = daoRelation.getPropertyName();
                    // An incoming row carries the property name from the source's side, so it is
                    // mapped to the local property whose inverse descriptor has that name. If
                    // several match, the last one wins; if none match, the name becomes null and
                    // the row is not applied.
                    if (inversion) {
                        String newPropertyName = null;
                        for (String name : evaluatedPropertiesNames) {
                            if (descriptor.isPropertyDefined(name)) {
                                if (descriptor.getPropertyDescriptor(name).isRelationship()) {
                                    if (descriptor.getPropertyDescriptor(name).getInversePropertyDescriptor().getPropertyName().equals(propertyName)) {
                                        newPropertyName = name;
                                    }
                                }
                            }
                        }
                        propertyName = newPropertyName;
                    }
                    // Rows for properties outside the selection are ignored even if the DAO
                    // returned them.
                    if (evaluatedPropertiesNames.contains(propertyName)) {
                        if (descriptor.isPropertyDefined(propertyName)) {
                            PropertyDescriptor propertyDescriptor = artifact.getArtifactDescriptor().getPropertyDescriptor(propertyName);
                            // The new single value serves only as a type probe for choosing the
                            // concrete relation class. Each later check overwrites o, so when the
                            // probe matches more than one of these types, the last matching check
                            // decides.
                            SinglePropertyValue spv = propertyDescriptor.newSingleValue();
                            Object o = null;
                            if (spv instanceof DocumentRelationship) {
                                o = new DocumentRelationship(daoRelation.getTargetUuid());
                            }
                            if (spv instanceof PortDocumentRelationship) {
                                o = new PortDocumentRelationship(daoRelation.getTargetUuid());
                                ((PortDocumentRelationship) o).setServiceLocalname(daoRelation.getServiceLocalname());
                                ((PortDocumentRelationship) o).setServiceNamespace(daoRelation.getServiceNamespace());
                                ((PortDocumentRelationship) o).setPortLocalname(daoRelation.getPortLocalname());
                            }
                            if (spv instanceof QnamedDocumentRelationship) {
                                o = new QnamedDocumentRelationship(daoRelation.getTargetUuid());
                                ((QnamedDocumentRelationship) o).setLocalname(daoRelation.getLocalname());
                                ((QnamedDocumentRelationship) o).setNamespace(daoRelation.getNamespace());
                            }
                            ((AbstractRelation) o).setTargetSdmName(daoRelation.getTargetSdmName());
                            ((AbstractRelation) o).setSourceSdmName(daoRelation.getSourceSdmName());
                            ((AbstractRelation) o).setTargetPath(daoRelation.getTargetPath());
                            ((AbstractRelation) o).setUseType(daoRelation.getUseType());
                            ((AbstractRelation) o).setTargetModelName(daoRelation.getTargetModelName());
                            ((AbstractRelation) o).setSourceModelName(daoRelation.getSourceModelName());
                            // Only exact rows copy a target revision; open rows leave it unset.
                            if (daoRelation.getRelationState() == DaoRelation.RelationState.exact) {
                                ((AbstractRelation) o).setTargetRevision(daoRelation.getTargetRevision());
                            }
                            ((AbstractRelation) o).setTargetDeleted(daoRelation.isTargetDeleted());
                            ((AbstractRelation) o).setDeleted(daoRelation.isDeleted());
                            // The source id and incoming flag are set through the read-only
                            // properties setter obtained from SdmGoofer rather than through
                            // AbstractRelation.
                            ReadonlyRelationPropertiesSetter rrps = SdmGoofer.asReadonlyRelationPropertiesSetter((Relation) o);
                            // For an incoming relation, the loaded artifact is the target, so
                            // targetDeleted is overwritten with this artifact's own deleted flag
                            // and target read permission is granted. An outgoing relation grants
                            // source read permission instead.
                            if (inversion) {
                                rrps.setIncoming(true);
                                rrps.setSourceId(daoRelation.getSourceUuid());
                                //inverse relation is targetDeleted= true or false (based on source's deleted flag)
                                ((AbstractRelation) o).setTargetDeleted(artifact.is_deleted());
                                ((AbstractRelation) o).setTargetReadPermission(true);
                            } else {
                                rrps.setSourceId(daoRelation.getSourceUuid());
                                ((AbstractRelation) o).setSourceReadPermission(true);
                            }
                            ((AbstractRelation) o).setLifecycleView(lifecycleView);
                            ((AbstractRelation) o).setLifecycleRootUuid(uuidOfLifecycle);
                            // Multi-valued properties get the relation appended to the current
                            // list, which is then set back. A single-valued property is
                            // overwritten, so when several rows map to one single-valued property
                            // the last row stays.
                            if (propertyDescriptor.getPropertyCardinality().isMultiple()) {
                                List<Relation> oldRelations = artifact.getMultiRelationProperty(propertyName);
                                oldRelations.add((Relation) o);
                                artifact.setMultipleProperty(propertyName, oldRelations);
                            } else {
                                artifact.setProperty(propertyName, (PropertyValue) o);
                            }
                        }

                    }
                }
            }
        }
        // Eviction happens only after every row has been copied into relation values, so nothing
        // read from the rows is lost.
        if (evictAfter) {
            if (returnOutgoingRelations != null)
                for (DaoRelation rel : returnOutgoingRelations) {
                    relationDao.evictRelation(rel);
                }
            if (returnIncomingRelations != null)
                for (DaoRelation rel : returnIncomingRelations) {
                    relationDao.evictRelation(rel);
                }
        }
        return returnOutgoingRelations;
    }

    /**
     * Builds a fresh row for an outgoing relation. The source uuid, local id and revision come
     * from the source artifact, and the target and model names come from the relation. The row
     * starts as not deleted, not obsolete and not target-deleted, with createTime as its creation
     * time.
     */
    private DaoRelation createDaoRelation(AbstractRelation relation, Date createTime, ArtifactBase sourceArtifact) {
        DaoRelation daoRelation = new DaoRelation();
        daoRelation.setSourceUuid(sourceArtifact.get_uuid());
        daoRelation.setSourceId(SdmGoofer.getLocalId(sourceArtifact));
        daoRelation.setSourceRevision(sourceArtifact.get_revision());
        daoRelation.setTargetUuid(relation.getTargetId());
        daoRelation.setTargetModelName(relation.getTargetModelName());
        daoRelation.setSourceModelName(relation.getSourceModelName());
        daoRelation.setTargetDeleted(false);
        // The stored type is the relation name prefixed by a fixed namespace in braces, e.g. name
        // "x" becomes "{namespace}x".
        daoRelation.setType("{http://systinet.com/2005/05/soa/model/property}" + relation.getName());
        // An exact relation pins the target revision; any other relation is stored as open and
        // gets no target revision.
        if (relation.isExact()) {
            daoRelation.setRelationState(DaoRelation.RelationState.exact);
            daoRelation.setTargetRevision(relation.getTargetRevision());
        } else {
            daoRelation.setRelationState(DaoRelation.RelationState.open);
        }
        daoRelation.setDeleted(false);
        daoRelation.setObsolete(false);
        daoRelation.setCreatedOn(createTime);
        daoRelation.setUseType(relation.getUseType());
        // Port and qualified-name relationships add their extra name fields to the row; other
        // relation types store only the common fields.
        if (relation instanceof PortDocumentRelationship) {
            daoRelation.setServiceLocalname(((PortDocumentRelationship) relation).getServiceLocalname());
            daoRelation.setServiceNamespace(((PortDocumentRelationship) relation).getServiceNamespace());
            daoRelation.setPortLocalname(((PortDocumentRelationship) relation).getPortLocalname());
        }
        if (relation instanceof QnamedDocumentRelationship) {
            QnamedDocumentRelationship relationship = (QnamedDocumentRelationship) relation;
            daoRelation.setLocalname(relationship.getLocalname());
            daoRelation.setNamespace(relationship.getNamespace());
        }
        return daoRelation;
    }

    /**
     * Keeps the first of each group of equal relations, in the original order, comparing with
     * Relation.equals through the overload below. For example, [a, b, a2] with a equal to a2 gives
     * [a, b]. Each new item is checked against every kept one, so cost grows with the square of
     * the list size.
     */
    private List<Relation> removeDuplicitation(List<Relation> documentRelations) {
        List<Relation> noDuplicityRelations = new ArrayList<Relation>();
        for (Relation newRelation : documentRelations) {
            boolean alreadyExist = false;
            for (Relation oldRelation : noDuplicityRelations) {
                if (isRelationEquals(oldRelation, newRelation)) {
                    alreadyExist = true;
                }
            }
            if (alreadyExist == false) {
                noDuplicityRelations.add(newRelation);
            }
        }
        return noDuplicityRelations;
    }

    /**
     * Looks up the artifact now stored under newUuid. If one is found, incoming relations that
     * pointed at oldUuid are reattached to it with full target details; otherwise only their
     * target uuid and path change.
     */
    public List<Pair<Uuid, String>> onRedirect(Uuid oldUuid, Uuid newUuid) {
        ArtifactBase artifact = artifactdao.get(newUuid, null, null, null, null);
        if (artifact != null) {
            return onSaveOrRedirectInternal(artifact, oldUuid, newUuid, true);
        }
        return onSaveOrRedirectInternal(null, oldUuid, newUuid, true);
    }

    /**
     * Old and new uuid are the same here, so incoming rows that point at the artifact are
     * rewritten with its current identity details.
     */
    public List<Pair<Uuid, String>> onSave(ArtifactBase artifact) {
        return onSaveOrRedirectInternal(artifact, artifact.get_uuid(), artifact.get_uuid(), false);
    }

    /**
     * Returns the uuid and SDM name of the sources of every rewritten incoming row, or null when
     * no incoming row exists.
     */
    public List<Pair<Uuid, String>> onSaveOrRedirectInternal(ArtifactBase artifact, Uuid oldUuid, Uuid newUuid, boolean redirect) {
        RelationDuplicityException rde = null;
        // Only a save writes outgoing rows; incoming relations are skipped because their rows
        // belong to the source side.
        if (redirect == false) {
            Validate.notNull(artifact);
            Date dtNow = artifact.get_revisionTimestamp();
            List<Relation> relations = removeDuplicitation(artifact.getRelations());
            for (Relation relation : relations) {
                if (!relation.isIncoming()) {
                    DaoRelation daoRelation = createDaoRelation((AbstractRelation) relation, dtNow, artifact);
                    // zkontrolujeme old relation jestli uz existuje
                    try {
                        // On a duplicity failure, the first exception becomes the carrier and
                        // later failures only add their infos. The loop goes on, so every
                        // conflicting relation is reported together at the rde check below.
                        relationDao.save(daoRelation, artifact.get_artifactSdmName());
                    } catch (RelationDuplicityException rdePartial) {
                        if (rde == null) {
                            rde = rdePartial;
                        } else {
                            rde.getRelationDuplicityInfos().addAll(rdePartial.getRelationDuplicityInfos());
                        }
                        continue;
                    }

                    ((AbstractRelation) relation).setTargetPath(daoRelation.getTargetPath());
                    ((AbstractRelation) relation).setUseType(daoRelation.getUseType());
                    ((AbstractRelation) relation).setTargetDeleted(daoRelation.isTargetDeleted());
                    ((AbstractRelation) relation).setSourceReadPermission(true);
                    ((AbstractRelation) relation).setTargetSdmName(daoRelation.getTargetSdmName());
                }
            }

        }
        //Save incoming relations.
        List<DaoRelation> oldRelations = relationDao.getIncominRelationsByUuid(oldUuid);

        // Collects the source local id of each incoming row so the sources can be mapped to uuid
        // and SDM name at the end.
        List<Long> localIds = new ArrayList<Long>();

        if (artifact != null) {
            ArtifactTool.RestProperties restProperties = artifactTool.asRestProperties(artifact);

            Map<String, DaoRelation> duplicityMap = new HashMap<String, DaoRelation>();


            // Each incoming row's source property must have an inverse defined on this artifact's
            // type, or the whole call fails with a RepositoryException. When that inverse is
            // single-valued, a second non-obsolete row for it is a duplicity. For example, two
            // sources linking here through a property whose inverse is single-valued produce one
            // info listing both source uuids.
            for (DaoRelation daoRelation : oldRelations) {
                ArtifactDescriptor artifactDescriptor = artifactRegistry.getArtifactDescriptor(artifact.get_artifactSdmName());
                String relationName = propertyRegistry.getPropertyDescriptor(daoRelation.getPropertyName()).getInversePropertyDescriptor().getSdmName();
                if (!artifactDescriptor.isPropertyDefined(relationName)) {
                    throw new RepositoryException(new L10nRepository("wrong_type_of_incoming_relation").arg(artifact.get_artifactSdmName()).arg(daoRelation.getPropertyName()));
                }

                // Obsolete rows are not counted toward duplicity and are never stored in the map,
                // so they cannot cause a later conflict.
                if (!daoRelation.isObsolete()) {
                    if (!artifactDescriptor.getPropertyDescriptor(relationName).getPropertyCardinality().isMultiple()) {
                        DaoRelation secondRelation = duplicityMap.get(relationName);
                        if ((secondRelation != null) && (!secondRelation.isObsolete())) {
                            if (rde == null) {
                                rde = new RelationDuplicityException(new L10nRepository("duplicity_of_incoming_relation").arg(artifact.get_artifactSdmName()).arg(daoRelation.getPropertyName()), new ArrayList<RelationDuplicityInfo>());
                            }
                            Uuid targetUuid = daoRelation.getTargetUuid();
                            // The two source local ids are turned into uuids and kept in a set, so
                            // identical sources give a single entry.
                            List<Uuid> uuids = artifactdao.localIdsToUuids(Arrays.asList(daoRelation.getSourceId(), secondRelation.getSourceId()));
                            Set<Uuid> sourceUuids = new HashSet<Uuid>(uuids);

                            RelationDuplicityInfo rdi = new RelationDuplicityInfo(targetUuid, sourceUuids, relationName);

                            rde.getRelationDuplicityInfos().add(rdi);
                            continue;
                        } else {
                            // The first non-obsolete row seen for a single-valued inverse property
                            // is kept as the one later rows are compared with.
                            duplicityMap.put(relationName, daoRelation);
                        }
                    }
                }
            }
            // Thrown before any incoming row is rewritten; on a save it also carries duplicity
            // failures from the outgoing pass above.
            if (rde != null) {
                throw rde;
            }

            // Points every incoming row at the artifact's current identity (uuid, local id, model,
            // REST path and SDM name) and clears targetDeleted.
            for (DaoRelation daoRelation : oldRelations) {
                daoRelation.setTargetUuid(artifact.get_uuid());
                daoRelation.setTargetDeleted(false);
                daoRelation.setTargetId(((ArtifactBaseImpl) artifact).get_localId());
                daoRelation.setTargetModelName(artifact.get_modelId());
                daoRelation.setTargetPath(restProperties.get_path());
                daoRelation.setTargetSdmName(artifact.get_artifactSdmName());
                localIds.add(daoRelation.getSourceId());
            }
        } else {
            // Without an artifact, only the target uuid changes and the path becomes a
            // placeholder; the deleted flag, local id and model name stay as stored.
            for (DaoRelation daoRelation : oldRelations) {
                daoRelation.setTargetUuid(newUuid);
                daoRelation.setTargetPath("/unknown_path/");
                localIds.add(daoRelation.getSourceId());
            }
        }
        //FLUSH JE DULEZITY, ABY SE PRISLUSNE DAO RELATION DOSTALY DO DATABAZE A POTOM BYLY EVICTNUTY
        relationDao.flush();

        // The rewritten rows are detached only after the flush, so their changes have already been
        // written.
        for (DaoRelation daoRelation : oldRelations) {
            relationDao.evictRelation(daoRelation);
        }

        List<Pair<Uuid, String>> pairs = null;
        // The result comes from a map keyed by local id, so a source with several incoming rows
        // appears once, in the map's order.
        if (localIds.size() > 0) {
            Map<Long, Pair<Uuid, String>> map = artifactdao.localIdToUuidAndSdmName(localIds);
            pairs = new ArrayList<Pair<Uuid, String>>(map.values());
        }
        return pairs;
    }

    /**
     * Hands the whole id list to the DAO in one call; the same applies to onDelete and onUndelete
     * below.
     */
    public void onPurge(List<Uuid> artifactIds) {
        relationDao.purgeRelations(artifactIds);
    }

    public void onDelete(List<Uuid> artifactIds) {
        relationDao.deleteRelations(artifactIds);
    }

    public void onUndelete(List<Uuid> artifactIds) {
        relationDao.undeleteRelations(artifactIds);
    }

    /**
     * Copies the artifact with all its properties and sets the new value on the copy. It then runs
     * onUpdate with the copy as the new state and the original as the stored artifact, which
     * writes the settled outgoing values back onto the original.
     */
    public void onInsertSingleProperty(ArtifactBase artifact, String propertyName, SinglePropertyValue propertyValue) {
        ArtifactBase ab = artifactdao.makeCopyArtifact(artifact, ArtifactPartSelector.ALL_PROPERTIES);
        ab.setProperty(propertyName, propertyValue);
        onUpdate(ab, artifact, new UpdateCommand(artifact));
    }

    /**
     * Same as onInsertSingleProperty, for a multi-valued property value.
     */
    public void onInsertMultipleProperty(ArtifactBase artifact, String propertyName, MultiplePropertyValue multiplePropertyValue) {
        ArtifactBase ab = artifactdao.makeCopyArtifact(artifact, ArtifactPartSelector.ALL_PROPERTIES);
        ab.setProperty(propertyName, multiplePropertyValue);
        onUpdate(ab, artifact, new UpdateCommand(artifact));
    }

    /**
     * A stored row matches an in-memory relation when both have a target or both lack one, and
     * their exactness agrees. The relation's name must equal the row's property name, the targets
     * must be equal, and exact relations also need equal target revisions. A null use type on the
     * relation matches any stored use type, e.g. an open relation to T with no use type matches a
     * stored open row to T with any use type.
     */
    private boolean isRelationEquals(DaoRelation oldRelation, Relation newRelation) {
        if (oldRelation.getTargetUuid() == null) {
            if (newRelation.getTargetId() != null) {
                return false;
            }
        }
        if (oldRelation.getTargetUuid() != null) {
            if (newRelation.getTargetId() == null) {
                return false;
            }
        }
        return (newRelation.isExact() == oldRelation.getRelationState().equals(DaoRelation.RelationState.exact) &&
                newRelation.getName().equals(oldRelation.getPropertyName()) &&
                ((newRelation.getTargetId() == null && oldRelation.getTargetUuid() == null) ||
                        newRelation.getTargetId().equals(oldRelation.getTargetUuid())) &&
                ((!newRelation.isExact()) || (newRelation.getTargetRevision().equals(oldRelation.getTargetRevision()))) &&
                ((newRelation.getUseType() == null) || (newRelation.getUseType().equals(oldRelation.getUseType()))
                )
        );
    }

    /**
     * Compares two in-memory relations with equals only; this is the test used for de-duplication.
     */
    private boolean isRelationEquals(Relation oldRelation, Relation newRelation) {
        return (oldRelation.equals(newRelation));
    }


    /**
     * Loads the stored outgoing rows of storeArtifact, saves the new outgoing relations of
     * artifact and removes stored rows no longer present, then copies the settled outgoing values
     * onto both artifacts. It returns the stored artifact's relation values as they were before
     * this update.
     */
    public List<PropertyValue> onUpdate(ArtifactBase artifact, ArtifactBase storeArtifact, UpdateCommand command) {
        List<PropertyValue> returnedRelations = new ArrayList<PropertyValue>();
        Date dtNow = artifact.get_revisionTimestamp();
        Validate.notNull(artifact);

        // The load selector covers every outgoing relationship property whatever the command
        // selects, so oldRelations holds all stored outgoing rows.
        List<String> nameList = new ArrayList<String>();
        for (PropertyDescriptor pd : artifact.getArtifactDescriptor().enumerateProperties()) {
            if (pd.isRelationship()) {
                if (!pd.isIncomingRelationship()) nameList.add(pd.getPropertyName());
            }
        }
        ArtifactPartSelector outgoingArtifactPartSelector = new ArtifactPartSelector(nameList);

        // Eviction is deferred because these rows are needed below for matching and removal; they
        // are evicted after the final flush.
        List<DaoRelation> oldRelations = onLoadAndFind(storeArtifact, outgoingArtifactPartSelector, null, null, null, false);


        // Captures the values the stored artifact holds after the reload above, before they are
        // overwritten near the end.
        for (PropertyDescriptor pd : storeArtifact.getArtifactDescriptor().enumerateRelations(false)) {
            returnedRelations.add(storeArtifact.getProperty(pd.getSdmName()));

        }
        ArtifactPartSelector artifactPartSelector = command.getArtifactPartSelector();
        ArtifactDescriptor descriptor = artifact.getArtifactDescriptor();
        boolean existOutgoingRelation = false;
        List<String> evaluatedProperties = null;
        // With a selector, only selected, defined, outgoing relationship properties that are
        // initialized count. Without one, any initialized outgoing relationship property does.
        // When nothing counts, no row is saved or removed.
        if (artifactPartSelector != null) {
            evaluatedProperties = artifactPartSelector.evaluatePropertiesNames(artifact.getArtifactDescriptor());
            for (String name : evaluatedProperties) {
                if (descriptor.isPropertyDefined(name)) {
                    if (descriptor.getPropertyDescriptor(name).isRelationship()) {
                        if (!descriptor.getPropertyDescriptor(name).isIncomingRelationship()) {
                            if (artifact.isPropertyInitialized(name)) {
                                existOutgoingRelation = true;
                            }
                        }
                    }
                }
            }

        } else {
            List<PropertyDescriptor> props = artifact.getArtifactDescriptor().enumerateProperties();
            for (PropertyDescriptor prop : props) {
                if (artifact.isPropertyInitialized(prop.getPropertyName())) {
                    if (prop.isRelationship()) {
                        if (!prop.isIncomingRelationship()) {
                            existOutgoingRelation = true;
                        }
                    }
                }
            }
        }
        if (existOutgoingRelation) {
            RelationDuplicityException rde = null;
            List<Relation> newRelations = removeDuplicitation(artifact.getRelations());
            for (Relation newRelation : newRelations) {
                // dokud boudeme updatovat outgoing relace
                if (newRelation.isOutgoing()) {
                    // pokud nesahame na vsechny vlastnosti, ale jenom na specificke
                    // lze nastavit outgoing relace, jenom pokud je tato relace specifikovana

                    if (evaluatedProperties == null || evaluatedProperties.contains(newRelation.getName())) {
                        // A relation matching a stored row is not saved again; it takes the target
                        // SDM name and path from that row.
                        boolean alreadyExist = false;
                        for (DaoRelation oldRelation : oldRelations) {
                            if (isRelationEquals(oldRelation, newRelation)) {
                                alreadyExist = true;
                                ((AbstractRelation) newRelation).setTargetSdmName(oldRelation.getTargetSdmName());
                                ((AbstractRelation) newRelation).setTargetPath(oldRelation.getTargetPath());
                            }
                        }
                        if (!alreadyExist) {

                            // Unmatched relations are saved as new rows; duplicity failures are
                            // gathered as in onSaveOrRedirectInternal and the loop continues.
                            DaoRelation daoRelation = createDaoRelation((AbstractRelation) newRelation, dtNow, artifact);
                            try {
                                daoRelation = relationDao.save(daoRelation, artifact.get_artifactSdmName());
                            } catch (RelationDuplicityException rdePartial) {
                                if (rde == null) {
                                    rde = rdePartial;
                                } else {
                                    rde.getRelationDuplicityInfos().addAll(rdePartial.getRelationDuplicityInfos());
                                }
                                continue;
                            }
                            ((AbstractRelation) newRelation).setTargetPath(daoRelation.getTargetPath());
                            ((AbstractRelation) newRelation).setUseType(daoRelation.getUseType());
                            ((AbstractRelation) newRelation).setTargetDeleted(daoRelation.isTargetDeleted());
                            ((AbstractRelation) newRelation).setSourceReadPermission(true);
                            ((AbstractRelation) newRelation).setTargetSdmName(daoRelation.getTargetSdmName());
                        }
                    }
                }
            }

            // Thrown before any stale row is removed, so a duplicity failure leaves existing
            // stored relations in place.
            if (rde != null) {
                throw rde;
            }


            // Stored relations that are no longer set on the artifact are removed.
            for (DaoRelation oldRelation : oldRelations) {
                // A stored row is removed only when its property is selected and initialized on
                // the artifact and no current value matches it. An uninitialized property
                // therefore keeps its rows, while a single-valued property set to null loses all
                // of them.
                String propertyName = oldRelation.getPropertyName();
                if (evaluatedProperties == null || evaluatedProperties.contains(propertyName)) {
                    if (artifact.isPropertyInitialized(propertyName)) {
                        List<Relation> namedRelations = new ArrayList<Relation>();
                        if (descriptor.getPropertyDescriptor(propertyName).getPropertyCardinality().isMultiple()) {
                            namedRelations = artifact.getMultiRelationProperty(propertyName);
                        } else {
                            Relation rel = artifact.getRelationProperty(propertyName);
                            if (rel != null) {
                                namedRelations.add(rel);
                            }
                        }

                        boolean exist = false;
                        for (Relation namedRelation : namedRelations) {
                            if (isRelationEquals(oldRelation, namedRelation)) {
                                exist = true;
                            }
                        }
                        if (!exist) {
                            // Removal gets the revision timestamp and the command's
                            // update-in-place flag, which the DAO uses to decide how the removal
                            // is recorded.
                            relationDao.removeRelation(oldRelation, artifact, dtNow, command.isUpdateInPlace());
                        }
                    }
                }
            }
        }

        // Final sync of each initialized outgoing relationship property. Multi-valued values keep
        // only relations that have a target path, which is filled from a matched row or from the
        // saved row. They are then de-duplicated and set on both artifacts; single values are
        // copied from artifact to storeArtifact.
        for (PropertyDescriptor pd : artifact.getArtifactDescriptor().enumerateProperties()) {
            if (pd.isRelationship()) {
                if (artifact.isPropertyInitialized(pd.getPropertyName())) {
                    if (!pd.isIncomingRelationship()) {
                        if (pd.getPropertyCardinality().isMultiple()) {
                            if (artifact.getProperty(pd.getPropertyName()) != null) {
                                List<Relation> list = new ArrayList<Relation>();
                                for (Relation r : artifact.getMultiRelationProperty(pd.getPropertyName())) {
                                    if (((AbstractRelation) r).getTargetPath() != null) list.add(r);
                                }
                                // bally outgoing relations, se musi nastavit na artifact i na store artifact,
                                storeArtifact.setMultipleProperty(pd.getPropertyName(), removeDuplicitation(list));
                                artifact.setMultipleProperty(pd.getPropertyName(), removeDuplicitation(list));
                            }
                        } else {
                            storeArtifact.setProperty(pd.getPropertyName(), artifact.getProperty(pd.getPropertyName()));
                            artifact.setProperty(pd.getPropertyName(), artifact.getProperty(pd.getPropertyName()));
                        }
                    }
                }
            }
        }
        //FLUSH JE DULEZITY, ABY SE PRISLUSNE DAO RELATION DOSTALY DO DATABAZE A POTOM BYLY EVICTNUTY
        relationDao.flush();
        // The loaded rows are detached only after the flush, so the removals and saves above are
        // written first.
        if (oldRelations != null) {
            for (DaoRelation daoRelation : oldRelations) {
                relationDao.evictRelation(daoRelation);
            }
        }
        return returnedRelations;
    }

    /**
     * The DAO returns the target uuid of a conflicting single-valued inverse relation, or null
     * when there is none; a conflict aborts with a RepositoryException naming both uuids.
     */
    public void checkCardinalityOfInversionRelations(Uuid sourceUuid) {
        Uuid problemTargetUuid = relationDao.existsSingleInversionRelation(sourceUuid);
        if (problemTargetUuid != null) {
            throw new RepositoryException(new L10nRepository("inverse_relation_exists_during_undelete").arg(sourceUuid).arg(problemTargetUuid));
        }
    }

    /**
     * Spring must call this setter, since relationDao is not autowired like the other fields.
     */
    @Required
    public void setRelationDao(RelationDao relationDao) {
        this.relationDao = relationDao;
    }
}
