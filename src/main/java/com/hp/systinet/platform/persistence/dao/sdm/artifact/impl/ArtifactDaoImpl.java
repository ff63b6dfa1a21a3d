package com.hp.systinet.platform.persistence.dao.sdm.artifact.impl;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.platform.sdm.structures.impl.ArtifactDataImpl;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.NullPropertyFilter;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.ArtifactTool;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.properties.support.MultiplePropertyValueImpl;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Artifact store on plain tables: ry_resource holds the head revision of each artifact (system properties in
 * columns, the other non-relationship properties Java-serialized in one column), ry_history every revision the
 * same way with its own ids, ry_data the data per revision and rygt_ctgryPty the category values of the heads.
 * Relationship properties are stored by the RelationDao. Filters of find are evaluated on the loaded candidates.
 */
@Transactional
public class ArtifactDaoImpl extends SqlSupport implements ArtifactDao {

    private static final Log log = LogFactory.getLog(ArtifactDaoImpl.class);

    /** Longest string a simple property value may have: the length of ry_propertyValue.val. */
    public static final int MAX_STRING_LENGTH = 4000;

    private static final String SEQUENCE = "ry_resource_seq";

    private static final String COLUMNS =
            "id, uuid, fk_artifactType, m_domainId, owner, revision, deleted, change_ts, revision_ts, path, restName, props";

    private static final String VALUES = "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String SET = "SET id = ?, uuid = ?, fk_artifactType = ?, m_domainId = ?, owner = ?, revision = ?, "
            + "deleted = ?, change_ts = ?, revision_ts = ?, path = ?, restName = ?, props = ?";

    private static final String HEAD = "SELECT " + COLUMNS + " FROM ry_resource";

    /** history rows carry the id of their head row as 13th column */
    private static final String HISTORY = "SELECT " + COLUMNS
            + ", (SELECT r.id FROM ry_resource r WHERE r.uuid = ry_history.uuid) FROM ry_history";

    private static final int C_ID = 0;
    private static final int C_UUID = 1;
    private static final int C_TYPE = 2;
    private static final int C_DOMAIN = 3;
    private static final int C_OWNER = 4;
    private static final int C_REVISION = 5;
    private static final int C_DELETED = 6;
    private static final int C_CHANGE_TS = 7;
    private static final int C_REVISION_TS = 8;
    private static final int C_PROPS = 11;
    private static final int C_PRESENT_ID = 12;

    /** system properties that belong to one loaded object and are never stored */
    private static final Set<String> TRANSIENT = new HashSet<String>(Arrays.asList(AbstractArtifactBase.LOCAL_ID,
            AbstractArtifactBase.PRESENT_ID, AbstractArtifactBase.SLICE_TIME, AbstractArtifactBase.LIFECYCLE_VIEW,
            AbstractArtifactBase.LIFECYCLE_ROOT_UUID));

    /** system properties an update does not take from the caller's artifact */
    private static final Set<String> KEPT_ON_UPDATE = new HashSet<String>(Arrays.asList(AbstractArtifactBase.UUID,
            AbstractArtifactBase.ARTIFACT_SDM_NAME, AbstractArtifactBase.MODEL_ID,
            AbstractArtifactBase.CHANGE_TIMESTAMP));

    /** properties of DataAttachmentPropertiesGroup, written with the data */
    private static final List<String> DATA_PROPERTIES = Arrays.asList("checksum", "dataLength", "contentType");

    /** pseudo-property of filters: the sdm name without its "Artifact" suffix */
    private static final String JOIN_DISCRIMINATOR = "_joinDiscriminator";

    private ArtifactFactory artifactFactory;

    private ArtifactRegistry artifactRegistry;

    private ArtifactTool artifactTool;

    // ---- loading

    public ArtifactBase get(Uuid uuid, ArtifactPartSelector selector, Integer revisionNumber, Date revisionDate,
                            String sdmName) {
        return get(uuid, selector, revisionNumber, revisionDate, sdmName, null);
    }

    public ArtifactBase get(Uuid uuid, ArtifactPartSelector selector, Integer revisionNumber, Date revisionDate,
                            String sdmName, Boolean includeDeleted) {
        if (uuid == null) {
            return null;
        }
        List<AbstractArtifactBase> found;
        if (revisionNumber != null) {
            found = history(" WHERE uuid = ? AND revision = ?", uuid.toString(), revisionNumber);
        } else if (revisionDate != null) {
            found = history(" WHERE uuid = ? AND revision_ts <= ? ORDER BY revision_ts DESC, revision DESC",
                    uuid.toString(), Long.valueOf(revisionDate.getTime()));
        } else {
            found = head(" WHERE uuid = ?", uuid.toString());
        }
        if (found.isEmpty()) {
            return null;
        }
        AbstractArtifactBase artifact = found.get(0);
        if (sdmName != null && !isOfType(artifact, sdmName)) {
            return null;
        }
        if (Boolean.FALSE.equals(includeDeleted) && artifact.is_deleted()) {
            return null;
        }
        restrict(artifact, selector);
        return artifact;
    }

    public ArtifactBase getArtifactForUpdate(Uuid uuid, String sdmName) {
        return get(uuid, null, null, null, sdmName, null);
    }

    public void fetchProperties(ArtifactBase artifact, ArtifactPartSelector selector) {
        AbstractArtifactBase target = (AbstractArtifactBase) artifact;
        List<AbstractArtifactBase> found = (target.get_presentId() != null)
                ? history(" WHERE id = ?", target.get_localId())
                : head(" WHERE uuid = ?", artifact.get_uuid().toString());
        if (found.isEmpty()) {
            return;
        }
        List<String> names = (selector != null) ? selector.evaluatePropertiesNames(artifact.getArtifactDescriptor()) : null;
        for (Map.Entry<String, Object> entry : found.get(0).getPropertyMap().entrySet()) {
            String name = entry.getKey();
            if (!name.startsWith("_") && (names == null || names.contains(name))) {
                target.getPropertyMap().put(name, entry.getValue());
            }
        }
    }

    public List<ArtifactBase> find(FindCommand command) {
        List<ArtifactBase> result = new ArrayList<ArtifactBase>();
        List<String> types = searchedTypes(command);
        if (types.isEmpty()) {
            return result;
        }
        List<Object> params = new ArrayList<Object>(types);
        String where = " WHERE fk_artifactType IN (" + in(types) + ")";
        Date sliceTime = command.getSliceTime();
        if (sliceTime != null) {
            where += " AND revision_ts <= ?";
            params.add(Long.valueOf(sliceTime.getTime()));
        }
        Collection<AbstractArtifactBase> candidates;
        if (command.isHistorical()) {
            candidates = history(where + " ORDER BY id", params.toArray());
        } else if (sliceTime != null) {
            // the revision of each artifact valid at the slice time
            Map<Uuid, AbstractArtifactBase> valid = new LinkedHashMap<Uuid, AbstractArtifactBase>();
            for (AbstractArtifactBase artifact : history(where + " ORDER BY uuid, revision_ts, revision",
                    params.toArray())) {
                valid.put(artifact.get_uuid(), artifact);
            }
            candidates = valid.values();
        } else {
            candidates = head(where + " ORDER BY id", params.toArray());
        }
        for (AbstractArtifactBase artifact : candidates) {
            if (!artifact.is_deleted() && matches(command.getFilter(), artifact)) {
                restrict(artifact, command.getArtifactPartSelector());
                result.add(artifact);
            }
        }
        return result;
    }

    public ArtifactBase makeCopyArtifact(ArtifactBase artifact, ArtifactPartSelector selector) {
        AbstractArtifactBase copy = (AbstractArtifactBase) deserialize(serialize(artifact));
        copy.setArtifactDescriptor(artifact.getArtifactDescriptor());
        restrict(copy, selector);
        return copy;
    }

    // ---- write

    public void create(ArtifactBase artifact) {
        AbstractArtifactBase a = (AbstractArtifactBase) artifact;
        if (a.get_revision() == null) {
            a.set_revision(1);
        }
        if (a.get_changeTimestamp() == null) {
            a.set_changeTimestamp(a.get_revisionTimestamp() != null ? a.get_revisionTimestamp() : new Date());
        }
        Long id = nextId(SEQUENCE);
        update("INSERT INTO ry_resource (" + COLUMNS + ") " + VALUES, toRow(id, a));
        a.setSystemProperty(AbstractArtifactBase.LOCAL_ID, id);
        insertCategories(id, a);
    }

    public int update(ArtifactBase artifact, ArtifactBase storeArtifact, ArtifactPartSelector selector,
                      boolean updateData, boolean inPlace, boolean dataIsNull) {
        AbstractArtifactBase a = (AbstractArtifactBase) artifact;
        List<Object[]> rows = query("SELECT id, change_ts FROM ry_resource WHERE uuid = ?", a.get_uuid().toString());
        if (rows.isEmpty()) {
            return 0;
        }
        Long id = (Long) rows.get(0)[0];
        Long storedChange = (Long) rows.get(0)[1];
        Long expectedChange = millis(a.get_changeTimestamp());
        if (storedChange == null || !storedChange.equals(expectedChange)) {
            log.debug("Artifact " + a.get_uuid() + " changed since it was read: " + storedChange + " != " + expectedChange);
            return 0;
        }
        AbstractArtifactBase store = (AbstractArtifactBase) ((storeArtifact != null)
                ? storeArtifact : getArtifactForUpdate(a.get_uuid(), null));
        ArtifactDescriptor descriptor = store.getArtifactDescriptor();
        List<String> selected = (selector != null) ? selector.evaluatePropertiesNames(descriptor) : null;
        for (Map.Entry<String, Object> entry : a.getPropertyMap().entrySet()) {
            String name = entry.getKey();
            boolean take;
            if (name.startsWith("_")) {
                take = !TRANSIENT.contains(name) && !KEPT_ON_UPDATE.contains(name);
            } else {
                take = !isRelationship(descriptor, name)
                        && (selected == null || selected.contains(name) || (updateData && DATA_PROPERTIES.contains(name)));
            }
            if (take) {
                store.getPropertyMap().put(name, entry.getValue());
            }
        }
        if (updateData && !dataIsNull) {
            store.set_lastDataRevision(store.get_revision().intValue());
            a.set_lastDataRevision(store.get_revision().intValue());
        }
        Date change = new Date(Math.max(System.currentTimeMillis(), storedChange.longValue() + 1));
        store.set_changeTimestamp(change);
        a.set_changeTimestamp(change);
        List<Object> params = new ArrayList<Object>(Arrays.asList(toRow(id, store)));
        params.add(id);
        params.add(storedChange);
        return update("UPDATE ry_resource " + SET + " WHERE id = ? AND change_ts = ?", params.toArray());
    }

    public ArtifactBase copyToHistory(Uuid uuid, ArtifactBase storeArtifact, boolean withData, boolean deleted,
                                      Date revisionTimestamp) {
        // the data stay in ry_data per revision, so withData needs nothing more here
        Object[] row = headRow(uuid);
        if (row == null) {
            return null;
        }
        if (deleted) {
            row[C_DELETED] = Boolean.TRUE;
        }
        if (revisionTimestamp != null) {
            row[C_REVISION_TS] = Long.valueOf(revisionTimestamp.getTime());
        }
        return historize(row);
    }

    public ArtifactBase moveToHistory(Uuid uuid) {
        Object[] row = headRow(uuid);
        return (row != null) ? historize(row) : null;
    }

    public void updateData(Uuid uuid, ArtifactData data, Integer revision) {
        byte[] bytes = null;
        String contentType = null;
        if (data != null) {
            contentType = data.getContentType();
            bytes = (data.getInputStream() != null) ? readAll(data.getInputStream()) : new byte[0];
        }
        update("DELETE FROM ry_data WHERE uuid = ? AND revision = ?", uuid.toString(), revision);
        update("INSERT INTO ry_data (uuid, revision, contentType, data) VALUES (?, ?, ?, ?)", uuid.toString(), revision,
                contentType, bytes);
    }

    public void delete(List<Uuid> uuids, ArtifactDescriptor descriptor) {
        for (Uuid uuid : uuids) {
            String u = uuid.toString();
            update("DELETE FROM rygt_ctgryPty WHERE fk_resource_id IN (SELECT id FROM ry_resource WHERE uuid = ?)", u);
            update("DELETE FROM ry_resource WHERE uuid = ?", u);
            update("DELETE FROM ry_history WHERE uuid = ?", u);
            update("DELETE FROM ry_data WHERE uuid = ?", u);
        }
    }

    public void updateExtensions(ArtifactBase artifact) {
        Object id = single("SELECT id FROM ry_resource WHERE uuid = ?", artifact.get_uuid().toString());
        if (id != null) {
            update("DELETE FROM rygt_ctgryPty WHERE fk_resource_id = ?", id);
            insertCategories(id, (AbstractArtifactBase) artifact);
        }
    }

    public void clearActionQueue() {
        // rows are written at once; only what Hibernate itself holds is flushed
        sessionFactory.getCurrentSession().flush();
    }

    public PropertyValue trimLongProperty(PropertyDescriptor descriptor, PropertyValue value) {
        if (value instanceof MultiplePropertyValue) {
            List<SinglePropertyValue> values = new ArrayList<SinglePropertyValue>();
            boolean trimmed = false;
            for (SinglePropertyValue spv : ((MultiplePropertyValue) value).getValues()) {
                SinglePropertyValue t = trim(spv);
                trimmed |= t != spv;
                values.add(t);
            }
            return trimmed ? new MultiplePropertyValueImpl(values) : value;
        }
        return (value instanceof SinglePropertyValue) ? trim((SinglePropertyValue) value) : value;
    }

    // ---- data

    public Pair<Integer, Boolean> getDataRevisionAndPlace(Uuid uuid, Integer revision) {
        Integer upTo = revision;
        if (upTo == null) {
            Object head = single("SELECT revision FROM ry_resource WHERE uuid = ?", uuid.toString());
            if (head == null) {
                return null;
            }
            upTo = (Integer) head;
        }
        List<Object[]> rows = query("SELECT revision, data IS NULL FROM ry_data WHERE uuid = ? AND revision <= ? "
                + "ORDER BY revision DESC LIMIT 1", uuid.toString(), upTo);
        if (rows.isEmpty() || Boolean.TRUE.equals(rows.get(0)[1])) {
            return null;
        }
        // one place only: the data table
        return new Pair<Integer, Boolean>((Integer) rows.get(0)[0], Boolean.TRUE);
    }

    public ArtifactData getData(Uuid uuid, Integer revision, Boolean place) {
        List<Object[]> rows = query("SELECT contentType, data FROM ry_data WHERE uuid = ? AND revision = ?",
                uuid.toString(), revision);
        if (rows.isEmpty() || rows.get(0)[1] == null) {
            return null;
        }
        ArtifactDataImpl data = new ArtifactDataImpl();
        data.setContentType((String) rows.get(0)[0]);
        data.setInputStream(new ByteArrayInputStream((byte[]) rows.get(0)[1]));
        return data;
    }

    // ---- id mapping

    public List<Long> uuidsToLocalIds(List<Uuid> uuids) {
        // a deleted artifact keeps its id: its ACL still guards undelete and purge
        Map<String, Object[]> rows = resources("uuid", "id", uuids);
        List<Long> ids = new ArrayList<Long>(uuids.size());
        for (Uuid uuid : uuids) {
            Object[] row = rows.get(String.valueOf(uuid));
            ids.add((row != null) ? (Long) row[1] : null);
        }
        return ids;
    }

    public List<Long> uuidsToHistoricalLocalIds(List<Uuid> uuids) {
        List<Long> ids = new ArrayList<Long>();
        if (!uuids.isEmpty()) {
            for (Object[] row : query("SELECT id FROM ry_history WHERE uuid IN (" + in(uuids) + ") ORDER BY id",
                    strings(uuids))) {
                ids.add((Long) row[0]);
            }
        }
        return ids;
    }

    public List<Uuid> localIdsToUuids(List<Long> localIds) {
        Map<String, Object[]> rows = resources("id", "uuid", localIds);
        List<Uuid> uuids = new ArrayList<Uuid>(localIds.size());
        for (Long id : localIds) {
            Object[] row = rows.get(String.valueOf(id));
            uuids.add((row != null) ? new Uuid((String) row[1]) : null);
        }
        return uuids;
    }

    public Map<Long, Pair<Uuid, String>> localIdToUuidAndSdmName(List<Long> localIds) {
        Map<Long, Pair<Uuid, String>> map = new LinkedHashMap<Long, Pair<Uuid, String>>();
        for (Object[] row : resources("id", "uuid, fk_artifactType", localIds).values()) {
            map.put((Long) row[0], new Pair<Uuid, String>(new Uuid((String) row[1]), (String) row[2]));
        }
        return map;
    }

    public Map<Uuid, String> uuidsToSdmNames(List<Uuid> uuids) {
        Map<Uuid, String> map = new HashMap<Uuid, String>();
        for (Object[] row : resources("uuid", "fk_artifactType", uuids).values()) {
            map.put(new Uuid((String) row[0]), (String) row[1]);
        }
        return map;
    }

    public String getArtifactSdmName(Uuid uuid) {
        return (String) single("SELECT fk_artifactType FROM ry_resource WHERE uuid = ?", uuid.toString());
    }

    public Map<Uuid, Triplet<Long, String, String>> uuidsToLocalIdDomainOwnerTriplet(List<Uuid> uuids) {
        Map<Uuid, Triplet<Long, String, String>> map = new HashMap<Uuid, Triplet<Long, String, String>>();
        for (Object[] row : resources("uuid", "id, m_domainId, owner", uuids).values()) {
            map.put(new Uuid((String) row[0]),
                    new Triplet<Long, String, String>((Long) row[1], (String) row[2], (String) row[3]));
        }
        return map;
    }

    public Map<Long, Triplet<Uuid, String, String>> localIdsToUuidDomainIdOwnerTriplet(List<Long> localIds) {
        Map<Long, Triplet<Uuid, String, String>> map = new HashMap<Long, Triplet<Uuid, String, String>>();
        for (Object[] row : resources("id", "uuid, m_domainId, owner", localIds).values()) {
            map.put((Long) row[0],
                    new Triplet<Uuid, String, String>(new Uuid((String) row[1]), (String) row[2], (String) row[3]));
        }
        return map;
    }

    public List<String> idsToOwners(List<Long> localIds) {
        return column(resources("id", "owner", localIds), localIds);
    }

    public List<String> uuidsToPaths(List<Uuid> uuids) {
        return column(resources("uuid", "path", uuids), uuids);
    }

    public List<Uuid> pathsToUuids(List<String> paths) {
        List<Uuid> uuids = new ArrayList<Uuid>(paths.size());
        for (String uuid : column(resources("path", "uuid", paths), paths)) {
            uuids.add((uuid != null) ? new Uuid(uuid) : null);
        }
        return uuids;
    }

    public List<Uuid> atomSdmRestNameToUuids(List<String[]> sdmRestNamePairs) {
        List<Uuid> uuids = new ArrayList<Uuid>(sdmRestNamePairs.size());
        for (String[] pair : sdmRestNamePairs) {
            Object uuid = single("SELECT uuid FROM ry_resource WHERE fk_artifactType = ? AND restName = ?", pair[0],
                    pair[1]);
            uuids.add((uuid != null) ? new Uuid((String) uuid) : null);
        }
        return uuids;
    }

    // ---- ownership

    public List<Long> changeOwner(List<Long> localIds, String newOwner) {
        List<Long> changed = new ArrayList<Long>();
        for (Long id : localIds) {
            if (id != null && update("UPDATE ry_resource SET owner = ?, change_ts = GREATEST(?, change_ts + 1) WHERE id = ?",
                    newOwner, Long.valueOf(System.currentTimeMillis()), id) > 0) {
                changed.add(id);
            }
        }
        return changed;
    }

    public List<Uuid> changeOwner(String currentOwner, String newOwner) {
        List<Uuid> uuids = new ArrayList<Uuid>();
        for (Object[] row : query("SELECT uuid FROM ry_resource WHERE owner = ? ORDER BY id", currentOwner)) {
            uuids.add(new Uuid((String) row[0]));
        }
        update("UPDATE ry_resource SET owner = ?, change_ts = GREATEST(?, change_ts + 1) WHERE owner = ?", newOwner,
                Long.valueOf(System.currentTimeMillis()), currentOwner);
        update("UPDATE ry_history SET owner = ? WHERE owner = ?", newOwner, currentOwner);
        return uuids;
    }

    public void changeOwnerOfHistoricalArtifacts(List<Long> historicalLocalIds, String newOwner) {
        for (Long id : historicalLocalIds) {
            update("UPDATE ry_history SET owner = ? WHERE id = ?", newOwner, id);
        }
    }

    // ---- rows and objects

    private List<AbstractArtifactBase> head(String where, Object... params) {
        return toArtifacts(query(HEAD + where, params));
    }

    private List<AbstractArtifactBase> history(String where, Object... params) {
        return toArtifacts(query(HISTORY + where, params));
    }

    private Object[] headRow(Uuid uuid) {
        List<Object[]> rows = query(HEAD + " WHERE uuid = ?", uuid.toString());
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Stores the head row as the history row of its revision (replacing the one stored before, id kept).
     */
    private ArtifactBase historize(Object[] row) {
        Object[] values = row.clone();
        Object historyId = single("SELECT id FROM ry_history WHERE uuid = ? AND revision = ?", row[C_UUID],
                row[C_REVISION]);
        if (historyId != null) {
            values[C_ID] = historyId;
            List<Object> params = new ArrayList<Object>(Arrays.asList(values));
            params.add(historyId);
            update("UPDATE ry_history " + SET + " WHERE id = ?", params.toArray());
        } else {
            values[C_ID] = nextId(SEQUENCE);
            update("INSERT INTO ry_history (" + COLUMNS + ") " + VALUES, values);
        }
        Object[] historyRow = Arrays.copyOf(values, C_PRESENT_ID + 1);
        historyRow[C_PRESENT_ID] = row[C_ID];
        return toArtifact(historyRow);
    }

    private List<AbstractArtifactBase> toArtifacts(List<Object[]> rows) {
        List<AbstractArtifactBase> artifacts = new ArrayList<AbstractArtifactBase>(rows.size());
        for (Object[] row : rows) {
            AbstractArtifactBase artifact = toArtifact(row);
            if (artifact != null) {
                artifacts.add(artifact);
            }
        }
        return artifacts;
    }

    /**
     * @return the artifact of a head or history row with all its stored properties; null for a type the model lacks
     */
    @SuppressWarnings("unchecked")
    private AbstractArtifactBase toArtifact(Object[] row) {
        AbstractArtifactBase artifact = (AbstractArtifactBase) artifactFactory.newArtifact((String) row[C_TYPE]);
        if (artifact == null) {
            log.warn("Artifact " + row[C_UUID] + " has the type " + row[C_TYPE] + " that the model does not know");
            return null;
        }
        Map<String, Object> map = artifact.getPropertyMap();
        if (row[C_PROPS] != null) {
            map.putAll((Map<String, Object>) deserialize((byte[]) row[C_PROPS]));
        }
        map.put(AbstractArtifactBase.UUID, new Uuid((String) row[C_UUID]));
        map.put(AbstractArtifactBase.DOMAIN_ID, row[C_DOMAIN]);
        map.put(AbstractArtifactBase.OWNER, row[C_OWNER]);
        map.put(AbstractArtifactBase.REVISION, row[C_REVISION]);
        map.put(AbstractArtifactBase.DELETED, row[C_DELETED]);
        map.put(AbstractArtifactBase.CHANGE_TIMESTAMP, date((Long) row[C_CHANGE_TS]));
        map.put(AbstractArtifactBase.REVISION_TIMESTAMP, date((Long) row[C_REVISION_TS]));
        map.put(AbstractArtifactBase.LOCAL_ID, row[C_ID]);
        if (row.length > C_PRESENT_ID) {
            map.put(AbstractArtifactBase.PRESENT_ID, row[C_PRESENT_ID]);
        }
        return artifact;
    }

    private Object[] toRow(Long id, AbstractArtifactBase a) {
        Map<String, Object> stored = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : a.getPropertyMap().entrySet()) {
            String name = entry.getKey();
            if (!TRANSIENT.contains(name) && !isRelationship(a.getArtifactDescriptor(), name)) {
                stored.put(name, entry.getValue());
            }
        }
        ArtifactTool.RestProperties rest = artifactTool.asRestProperties(a);
        return new Object[] {id, a.get_uuid().toString(), a.get_artifactSdmName(), a.get_domainId(), a.get_owner(),
                a.get_revision(), Boolean.valueOf(a.is_deleted()), millis(a.get_changeTimestamp()),
                millis(a.get_revisionTimestamp()), rest.get_path(), rest.get_restName(), serialize(stored)};
    }

    /**
     * Keeps the system properties and the properties the selector names (all for a null selector).
     */
    private static void restrict(AbstractArtifactBase artifact, ArtifactPartSelector selector) {
        if (selector == null) {
            return;
        }
        List<String> names = selector.evaluatePropertiesNames(artifact.getArtifactDescriptor());
        Iterator<String> it = artifact.getPropertyMap().keySet().iterator();
        while (it.hasNext()) {
            String name = it.next();
            if (!name.startsWith("_") && !names.contains(name)) {
                it.remove();
            }
        }
    }

    /**
     * Looks rows of ry_resource up by a key column.
     * @return the rows (key column first, then the columns) by the key as a string
     */
    private Map<String, Object[]> resources(String keyColumn, String columns, Collection<?> keys) {
        List<Object> params = new ArrayList<Object>();
        for (Object key : keys) {
            if (key != null) {
                params.add((key instanceof Long) ? key : key.toString());
            }
        }
        Map<String, Object[]> rows = new HashMap<String, Object[]>();
        if (!params.isEmpty()) {
            for (Object[] row : query("SELECT " + keyColumn + ", " + columns + " FROM ry_resource WHERE " + keyColumn
                    + " IN (" + in(params) + ")", params.toArray())) {
                rows.put(String.valueOf(row[0]), row);
            }
        }
        return rows;
    }

    /**
     * @return the second column of the rows in the order of the keys, null where a key has no row
     */
    private static List<String> column(Map<String, Object[]> rows, List<?> keys) {
        List<String> values = new ArrayList<String>(keys.size());
        for (Object key : keys) {
            Object[] row = rows.get(String.valueOf(key));
            values.add((row != null) ? (String) row[1] : null);
        }
        return values;
    }

    private void insertCategories(Object id, AbstractArtifactBase artifact) {
        Set<List<String>> categories = new LinkedHashSet<List<String>>();
        for (PropertyDescriptor pd : artifact.getArtifactDescriptor().enumerateProperties()) {
            Object value = artifact.getPropertyMap().get(pd.getPropertyName());
            List<?> values = (value instanceof MultiplePropertyValue)
                    ? ((MultiplePropertyValue) value).getValues() : Collections.singletonList(value);
            for (Object v : values) {
                if (v instanceof Category) {
                    addCategory(categories, (Category) v, pd.getTaxonomyUri());
                } else if (v instanceof CategoryBag) {
                    for (Category category : ((CategoryBag) v).getCategories()) {
                        addCategory(categories, category, pd.getTaxonomyUri());
                    }
                    for (CategoryGroup group : ((CategoryBag) v).getCategoryGroups()) {
                        for (Category category : group.getCategories()) {
                            addCategory(categories, category, pd.getTaxonomyUri());
                        }
                    }
                }
            }
        }
        for (List<String> category : categories) {
            update("INSERT INTO rygt_ctgryPty (fk_resource_id, taxUri, val) VALUES (?, ?, ?)", id, category.get(0),
                    category.get(1));
        }
    }

    private static void addCategory(Set<List<String>> categories, Category category, String defaultTaxonomyUri) {
        if (category.getVal() != null) {
            String uri = (category.getTaxonomyURI() != null) ? category.getTaxonomyURI() : defaultTaxonomyUri;
            categories.add(Arrays.asList(uri, category.getVal()));
        }
    }

    // ---- find

    /**
     * @return the concrete types the command searches: the type itself or its concrete descendants, system-model
     * types only when asked by name or with ALSO_SYSTEM_MODEL
     */
    private List<String> searchedTypes(FindCommand command) {
        String sdmName = command.getSdmName();
        List<String> types = new ArrayList<String>();
        if (artifactRegistry.getArtifactDescriptor(sdmName) == null) {
            types.add(sdmName);
            return types;
        }
        boolean alsoSystem = command.getSearchSystemModel() == FindCommand.SearchSystemModel.ALSO_SYSTEM_MODEL;
        for (ArtifactDescriptor descriptor : artifactRegistry.enumerateArtifactDescriptors()) {
            if (!descriptor.isAbstract() && descriptor.isInstanceOfArtifactSdmType(sdmName)
                    && (alsoSystem || !"sys".equals(descriptor.getModelId())
                    || sdmName.equals(descriptor.getArtifactSdmName()))) {
                types.add(descriptor.getArtifactSdmName());
            }
        }
        return types;
    }

    /**
     * A filter node is [NOT] (condition OP child1 OP child2 ...), OP being AND or OR.
     */
    private static boolean matches(ArtifactFilter filter, AbstractArtifactBase artifact) {
        if (filter == null) {
            return true;
        }
        Boolean result = filter.hasCondition() ? Boolean.valueOf(condition(filter, artifact)) : null;
        for (ArtifactFilter child : filter.getChildren()) {
            boolean passes = matches(child, artifact);
            if (result == null) {
                result = Boolean.valueOf(passes);
            } else {
                result = Boolean.valueOf(filter.isAnd() ? result.booleanValue() && passes : result.booleanValue() || passes);
            }
        }
        boolean passes = result == null || result.booleanValue();
        return filter.isNegated() ? !passes : passes;
    }

    private static boolean condition(ArtifactFilter filter, AbstractArtifactBase artifact) {
        if (filter instanceof PropertyFilter) {
            PropertyFilter pf = (PropertyFilter) filter;
            Object value = value(artifact, pf.getPropertyName());
            if (value instanceof MultiplePropertyValue) {
                for (SinglePropertyValue spv : ((MultiplePropertyValue) value).getValues()) {
                    if (sameValue(spv, pf.getValue())) {
                        return true;
                    }
                }
                return false;
            }
            return sameValue(value, pf.getValue());
        }
        if (filter instanceof NullPropertyFilter) {
            NullPropertyFilter npf = (NullPropertyFilter) filter;
            Object value = value(artifact, npf.getPropertyName());
            boolean isNull = value == null
                    || (value instanceof MultiplePropertyValue && ((MultiplePropertyValue) value).getValues().isEmpty());
            return isNull == npf.isNull();
        }
        throw new IllegalArgumentException("Unsupported artifact filter " + filter.getClass().getName());
    }

    private static Object value(AbstractArtifactBase artifact, String propertyName) {
        if (JOIN_DISCRIMINATOR.equals(propertyName)) {
            String sdmName = artifact.get_artifactSdmName();
            int suffix = sdmName.lastIndexOf("Artifact");
            return (suffix > 0) ? sdmName.substring(0, suffix) : sdmName;
        }
        return artifact.getPropertyMap().get(propertyName);
    }

    /**
     * Equal values, or values with the same text (a StringProperty by its string, a date by its time).
     */
    private static boolean sameValue(Object stored, Object wanted) {
        if (stored == null || wanted == null) {
            return stored == wanted;
        }
        if (stored.equals(wanted) || wanted.equals(stored)) {
            return true;
        }
        String text = text(stored);
        return text != null && text.equals(text(wanted));
    }

    private static String text(Object value) {
        if (value instanceof StringProperty) {
            return ((StringProperty) value).getValue();
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return value.toString();
    }

    // ---- helpers

    private boolean isOfType(AbstractArtifactBase artifact, String sdmName) {
        return sdmName.equals(artifact.get_artifactSdmName()) || (artifact.getArtifactDescriptor() != null
                && artifact.getArtifactDescriptor().isInstanceOfArtifactSdmType(sdmName));
    }

    private static boolean isRelationship(ArtifactDescriptor descriptor, String propertyName) {
        PropertyDescriptor pd = (descriptor != null) ? descriptor.getPropertyDescriptor(propertyName) : null;
        return pd != null && pd.isRelationship();
    }

    private static SinglePropertyValue trim(SinglePropertyValue value) {
        if (value != null && value.getClass() == StringProperty.class) {
            String s = ((StringProperty) value).getValue();
            if (s != null && s.length() > MAX_STRING_LENGTH) {
                return new StringProperty(s.substring(0, MAX_STRING_LENGTH));
            }
        }
        return value;
    }

    private static Long millis(Date date) {
        return (date != null) ? Long.valueOf(date.getTime()) : null;
    }

    private static Date date(Long millis) {
        return (millis != null) ? new Date(millis.longValue()) : null;
    }

    private static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    private static Object deserialize(byte[] bytes) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RepositoryException(e);
        } catch (ClassNotFoundException e) {
            throw new RepositoryException(e);
        }
    }

    private static byte[] readAll(InputStream in) {
        try {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new RepositoryException(e);
        }
    }

    // ---- injection

    public void setArtifactFactory(ArtifactFactory artifactFactory) {
        this.artifactFactory = artifactFactory;
    }

    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    /**
     * The REST path and name of an artifact are read through the artifact tool.
     */
    @Autowired
    public void setArtifactTool(ArtifactTool artifactTool) {
        this.artifactTool = artifactTool;
    }
}
