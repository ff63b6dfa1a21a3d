package com.hp.systinet.platform.persistence.dao.sdm.artifact.impl;

import com.hp.systinet.platform.domain.DaoRelation;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.RelationDao;
import com.hp.systinet.platform.persistence.l10n.L10nRepositoryPersistence;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.repository.command.BaseCommand;
import com.hp.systinet.repository.exceptions.RelationDuplicityException;
import com.hp.systinet.repository.exceptions.RelationDuplicityInfo;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hp.systinet.localization.L10n;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Relations in the table ry_relation, one row per DaoRelation. A relation holds from createdOn until removedOn
 * (then it is obsolete). The relations this DAO hands out or saves stay attached to the current transaction
 * until they are evicted: {@link #flush()} writes their current state back, as the RelationHandler expects.
 * Loading takes the time slice only; a lifecycle view is resolved on the artifact revision before (by the
 * lifecycle slice listener), so the lifecycle arguments are not used here.
 */
@Transactional
public class RelationDaoImpl extends SqlSupport implements RelationDao {

    /** namespace of the relation types: the type is "{namespace}propertyName" */
    private static final String TYPE_PREFIX = "{http://systinet.com/2005/05/soa/model/property}";

    private static final String COLUMNS = "id, source_uuid, source_id, source_revision, source_sdm_name, "
            + "source_model_name, target_uuid, target_id, target_revision, target_sdm_name, target_model_name, "
            + "target_path, target_deleted, type, use_type, relation_state, deleted, obsolete, created_on, removed_on, "
            + "service_localname, service_namespace, port_localname, localname, namespace";

    private static final String SELECT = "SELECT " + COLUMNS + " FROM ry_relation";

    /** path of a target that does not exist (yet) */
    private static final String UNKNOWN_PATH = "/unknown_path/";

    private ArtifactRegistry artifactRegistry;

    public List<DaoRelation> getOutgoingRelations(ArtifactBase artifact, Date revisionDate,
                                                  ArtifactPartSelector selector,
                                                  BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRoot) {
        List<String> types = new ArrayList<String>();
        for (PropertyDescriptor pd : selectedRelations(artifact, selector)) {
            if (!pd.isIncomingRelationship()) {
                types.add(TYPE_PREFIX + pd.getPropertyName());
            }
        }
        return inSlice("source_uuid", artifact, types, revisionDate);
    }

    public List<DaoRelation> getIncomingRelations(ArtifactBase artifact, Date revisionDate,
                                                  ArtifactPartSelector selector,
                                                  BaseCommand.LifecycleView lifecycleView, Uuid lifecycleRoot) {
        List<String> types = new ArrayList<String>();
        for (PropertyDescriptor pd : selectedRelations(artifact, selector)) {
            if (pd.isIncomingRelationship() && pd.getInversePropertyDescriptor() != null) {
                types.add(TYPE_PREFIX + pd.getInversePropertyDescriptor().getPropertyName());
            }
        }
        return inSlice("target_uuid", artifact, types, revisionDate);
    }

    public List<DaoRelation> getIncominRelationsByUuid(Uuid target) {
        return load(" WHERE target_uuid = ? ORDER BY id", target.toString());
    }

    public DaoRelation save(DaoRelation relation, String sourceSdmName) {
        relation.setSourceSdmName(sourceSdmName);
        String source = relation.getSourceUuid().toString();
        String target = (relation.getTargetUuid() != null) ? relation.getTargetUuid().toString() : null;
        List<Object[]> targets = (target != null)
                ? query("SELECT id, fk_artifactType, path, deleted FROM ry_resource WHERE uuid = ?", target)
                : Collections.<Object[]>emptyList();
        if (targets.isEmpty()) {
            relation.setTargetPath(UNKNOWN_PATH);
        } else {
            Object[] row = targets.get(0);
            relation.setTargetId((Long) row[0]);
            relation.setTargetSdmName((String) row[1]);
            relation.setTargetPath((String) row[2]);
            relation.setTargetDeleted(Boolean.TRUE.equals(row[3]));
        }
        checkDuplicity(relation, source, target);
        relation.setId(nextId("ry_relation_seq"));
        update("INSERT INTO ry_relation (" + COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                + "?, ?, ?, ?, ?, ?, ?)", values(relation));
        attached().put(relation, Boolean.TRUE);
        return relation;
    }

    public void removeRelation(DaoRelation relation, ArtifactBase artifact, Date when, boolean inPlace) {
        if (inPlace) {
            update("DELETE FROM ry_relation WHERE id = ?", relation.getId());
            attached().remove(relation);
        } else {
            relation.setObsolete(true);
            relation.setRemovedOn((when != null) ? when : new Date());
            update("UPDATE ry_relation SET obsolete = TRUE, removed_on = ? WHERE id = ?",
                    Long.valueOf(relation.getRemovedOn().getTime()), relation.getId());
        }
    }

    public void evictRelation(DaoRelation relation) {
        attached().remove(relation);
    }

    public void flush() {
        for (DaoRelation relation : attached().keySet()) {
            List<Object> params = new ArrayList<Object>(Arrays.asList(values(relation)));
            params.add(relation.getId());
            update("UPDATE ry_relation SET " + COLUMNS.replace(",", " = ?,") + " = ? WHERE id = ?", params.toArray());
        }
    }

    public void purgeRelations(List<Uuid> uuids) {
        if (!uuids.isEmpty()) {
            List<Object> params = new ArrayList<Object>(Arrays.asList(strings(uuids)));
            params.addAll(Arrays.asList(strings(uuids)));
            update("DELETE FROM ry_relation WHERE source_uuid IN (" + in(uuids) + ") OR target_uuid IN (" + in(uuids)
                    + ")", params.toArray());
        }
    }

    public void deleteRelations(List<Uuid> uuids) {
        setDeleted(uuids, true);
    }

    public void undeleteRelations(List<Uuid> uuids) {
        setDeleted(uuids, false);
    }

    public Uuid existsSingleInversionRelation(Uuid source) {
        for (DaoRelation relation : load(" WHERE source_uuid = ? AND obsolete = FALSE ORDER BY id", source.toString())) {
            if (relation.getTargetUuid() != null && hasSingleInverse(relation)
                    && !otherSources(relation, source.toString(), relation.getTargetUuid().toString()).isEmpty()) {
                return relation.getTargetUuid();
            }
        }
        return null;
    }

    /**
     * Throws RelationDuplicityException when the same relation is stored already, or when the target's inverse
     * property is single-valued and another source holds it.
     */
    private void checkDuplicity(DaoRelation relation, String source, String target) {
        if (target == null) {
            return;
        }
        List<Object[]> same = query("SELECT id FROM ry_relation WHERE source_uuid = ? AND type = ? AND target_uuid = ? "
                        + "AND obsolete = FALSE AND COALESCE(use_type, '') = ? AND relation_state = ? "
                        + "AND COALESCE(target_revision, -1) = ?", source, relation.getType(), target,
                (relation.getUseType() != null) ? relation.getUseType() : "", state(relation),
                (relation.getTargetRevision() != null) ? relation.getTargetRevision() : Integer.valueOf(-1));
        if (!same.isEmpty()) {
            throw duplicity(new L10nRepositoryPersistence("relation_already_stored").arg(relation.getPropertyName())
                    .arg(source).arg(target), relation, Collections.singleton(relation.getSourceUuid()));
        }
        if (hasSingleInverse(relation)) {
            Set<Uuid> sources = otherSources(relation, source, target);
            if (!sources.isEmpty()) {
                sources.add(relation.getSourceUuid());
                throw duplicity(new L10nRepository("duplicity_of_incoming_relation").arg(relation.getTargetSdmName())
                        .arg(relation.getPropertyName()), relation, sources);
            }
        }
    }

    private static RelationDuplicityException duplicity(L10n message, DaoRelation relation, Set<Uuid> sources) {
        List<RelationDuplicityInfo> infos = new ArrayList<RelationDuplicityInfo>();
        infos.add(new RelationDuplicityInfo(relation.getTargetUuid(), new HashSet<Uuid>(sources),
                relation.getPropertyName()));
        return new RelationDuplicityException(message, infos);
    }

    /**
     * @return true when the inverse of the relation's property (on the target type) is single-valued
     */
    private boolean hasSingleInverse(DaoRelation relation) {
        ArtifactDescriptor descriptor = (relation.getSourceSdmName() != null)
                ? artifactRegistry.getArtifactDescriptor(relation.getSourceSdmName()) : null;
        PropertyDescriptor pd = (descriptor != null) ? descriptor.getPropertyDescriptor(relation.getPropertyName()) : null;
        PropertyDescriptor inverse = (pd != null) ? pd.getInversePropertyDescriptor() : null;
        return inverse != null && !inverse.getPropertyCardinality().isMultiple();
    }

    /**
     * @return the other sources of live, undeleted relations of the same property to the same target
     */
    private Set<Uuid> otherSources(DaoRelation relation, String source, String target) {
        Set<Uuid> sources = new HashSet<Uuid>();
        for (Object[] row : query("SELECT source_uuid FROM ry_relation WHERE type = ? AND target_uuid = ? "
                + "AND source_uuid <> ? AND obsolete = FALSE AND deleted = FALSE", relation.getType(), target, source)) {
            sources.add(new Uuid((String) row[0]));
        }
        return sources;
    }

    private void setDeleted(List<Uuid> uuids, boolean deleted) {
        if (!uuids.isEmpty()) {
            List<Object> params = new ArrayList<Object>();
            params.add(Boolean.valueOf(deleted));
            params.addAll(Arrays.asList(strings(uuids)));
            update("UPDATE ry_relation SET deleted = ? WHERE source_uuid IN (" + in(uuids) + ")", params.toArray());
            update("UPDATE ry_relation SET target_deleted = ? WHERE target_uuid IN (" + in(uuids) + ")",
                    params.toArray());
        }
    }

    /**
     * @return the relationship properties the selector selects on the artifact (all for a null selector)
     */
    private static List<PropertyDescriptor> selectedRelations(ArtifactBase artifact, ArtifactPartSelector selector) {
        ArtifactDescriptor descriptor = artifact.getArtifactDescriptor();
        List<PropertyDescriptor> relations = new ArrayList<PropertyDescriptor>();
        List<String> names = (selector != null) ? selector.evaluatePropertiesNames(descriptor) : null;
        for (PropertyDescriptor pd : descriptor.enumerateProperties()) {
            if (pd.isRelationship() && (names == null || names.contains(pd.getPropertyName()))) {
                relations.add(pd);
            }
        }
        return relations;
    }

    /**
     * Relations of the given types with the artifact at the given end, valid at the time: the given date, else
     * the revision time of a historical artifact, else now (the relations not ended).
     */
    private List<DaoRelation> inSlice(String endColumn, ArtifactBase artifact, List<String> types, Date revisionDate) {
        if (types.isEmpty()) {
            return new ArrayList<DaoRelation>();
        }
        Date at = revisionDate;
        if (at == null && ((AbstractArtifactBase) artifact).get_presentId() != null) {
            at = artifact.get_revisionTimestamp();
        }
        List<Object> params = new ArrayList<Object>();
        params.add(artifact.get_uuid().toString());
        params.addAll(types);
        String where = " WHERE " + endColumn + " = ? AND type IN (" + in(types) + ")";
        if (at == null) {
            where += " AND obsolete = FALSE";
        } else {
            where += " AND (created_on IS NULL OR created_on <= ?) AND (removed_on IS NULL OR removed_on > ?)";
            params.add(Long.valueOf(at.getTime()));
            params.add(Long.valueOf(at.getTime()));
        }
        return load(where + " ORDER BY id", params.toArray());
    }

    private List<DaoRelation> load(String where, Object... params) {
        List<DaoRelation> relations = new ArrayList<DaoRelation>();
        Map<DaoRelation, Boolean> attached = attached();
        for (Object[] row : query(SELECT + where, params)) {
            DaoRelation relation = toRelation(row);
            relations.add(relation);
            attached.put(relation, Boolean.TRUE);
        }
        return relations;
    }

    private static DaoRelation toRelation(Object[] row) {
        DaoRelation r = new DaoRelation();
        r.setId((Long) row[0]);
        r.setSourceUuid(new Uuid((String) row[1]));
        r.setSourceId((Long) row[2]);
        r.setSourceRevision((Integer) row[3]);
        r.setSourceSdmName((String) row[4]);
        r.setSourceModelName((String) row[5]);
        r.setTargetUuid((row[6] != null) ? new Uuid((String) row[6]) : null);
        r.setTargetId((Long) row[7]);
        r.setTargetRevision((Integer) row[8]);
        r.setTargetSdmName((String) row[9]);
        r.setTargetModelName((String) row[10]);
        r.setTargetPath((String) row[11]);
        r.setTargetDeleted(Boolean.TRUE.equals(row[12]));
        r.setType((String) row[13]);
        r.setUseType((String) row[14]);
        r.setRelationState((row[15] != null) ? DaoRelation.RelationState.valueOf((String) row[15]) : null);
        r.setDeleted(Boolean.TRUE.equals(row[16]));
        r.setObsolete(Boolean.TRUE.equals(row[17]));
        r.setCreatedOn((row[18] != null) ? new Date(((Long) row[18]).longValue()) : null);
        r.setRemovedOn((row[19] != null) ? new Date(((Long) row[19]).longValue()) : null);
        r.setServiceLocalname((String) row[20]);
        r.setServiceNamespace((String) row[21]);
        r.setPortLocalname((String) row[22]);
        r.setLocalname((String) row[23]);
        r.setNamespace((String) row[24]);
        return r;
    }

    private static Object[] values(DaoRelation r) {
        return new Object[] {r.getId(), r.getSourceUuid().toString(), r.getSourceId(), r.getSourceRevision(),
                r.getSourceSdmName(), r.getSourceModelName(),
                (r.getTargetUuid() != null) ? r.getTargetUuid().toString() : null, r.getTargetId(),
                r.getTargetRevision(), r.getTargetSdmName(), r.getTargetModelName(), r.getTargetPath(),
                Boolean.valueOf(r.isTargetDeleted()), r.getType(), r.getUseType(), state(r),
                Boolean.valueOf(r.isDeleted()), Boolean.valueOf(r.isObsolete()),
                (r.getCreatedOn() != null) ? Long.valueOf(r.getCreatedOn().getTime()) : null,
                (r.getRemovedOn() != null) ? Long.valueOf(r.getRemovedOn().getTime()) : null,
                r.getServiceLocalname(), r.getServiceNamespace(), r.getPortLocalname(), r.getLocalname(),
                r.getNamespace()};
    }

    private static String state(DaoRelation r) {
        return (r.getRelationState() != null) ? r.getRelationState().name() : DaoRelation.RelationState.open.name();
    }

    /**
     * @return the relations attached to the current transaction (a throw-away map outside of one)
     */
    @SuppressWarnings("unchecked")
    private Map<DaoRelation, Boolean> attached() {
        if (!TransactionSynchronizationManager.isSynchronizationActive()) {
            return new IdentityHashMap<DaoRelation, Boolean>();
        }
        Map<DaoRelation, Boolean> attached = (Map<DaoRelation, Boolean>) TransactionSynchronizationManager.getResource(this);
        if (attached == null) {
            attached = new IdentityHashMap<DaoRelation, Boolean>();
            TransactionSynchronizationManager.bindResource(this, attached);
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                public void afterCompletion(int status) {
                    TransactionSynchronizationManager.unbindResourceIfPossible(RelationDaoImpl.this);
                }
            });
        }
        return attached;
    }

    /**
     * The model gives the cardinality of the inverse properties.
     */
    @Autowired
    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }
}
