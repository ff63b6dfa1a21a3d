package com.hp.systinet.platform.impl;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.systinet.platform.RepositoryTestBase;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.l10n.L10nRepositoryPersistence;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.NullPropertyFilter;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.exceptions.AccessControlException;
import com.hp.systinet.repository.exceptions.OptimisticLockFailedException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.properties.PropertiesService;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactTool;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.properties.support.MultiplePropertyValueImpl;
import com.hp.systinet.repository.sdm.propertytypes.BigIntegerProperty;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.structures.OptimisticLock;
import com.hp.systinet.repository.structures.ResultStatus;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The life of an artifact through the repository service: create, get, find, update, delete/undelete/purge, data,
 * move to another domain and historical writes (jobs 3 to 10), and the rules they rest on.
 */
class ArtifactLifecycleTest extends RepositoryTestBase {

    // ---- jobs
    @Test
    void createStoresOwnerDomainPathCollectionDefaultsAndOwnerAce() {
        ArtifactBase doc = repository.createArtifact(newArtifact("documentationArtifact", "Created guide"),
                data("text/plain", "payload"), "topLevelDomain");
        Uuid uuid = doc.get_uuid();
        assertEquals("admin", doc.get_owner());
        assertEquals(Integer.valueOf(1), doc.get_revision());
        assertEquals("/documentation/" + uuid, bean(ArtifactTool.class).asRestProperties(doc).get_path());
        assertNotNull(((AbstractArtifactBase) doc).getPropertyMap().get("_inCollection"));
        ArtifactBase stored = repository.getArtifact(uuid);
        assertEquals("topLevelDomain", stored.get_domainId());
        assertEquals(new StringProperty("text/plain"), stored.getProperty("contentType"));
        assertEquals("admin", repository.getOwner(uuid));
        // The owner ACE row is read straight from the table and joined as principal@domain to show
        // that the creator is recorded as owner in the chosen domain.
        String ownerAce = new JdbcTemplate(bean(DataSource.class)).queryForObject("SELECT principal || '@' || domain_id"
                + " FROM ry_acl_owner WHERE fk_resource_id = ?", String.class, SdmGoofer.getLocalId(stored));
        assertEquals("admin@topLevelDomain", ownerAce);
        // With no domain given, the artifact goes to defaultDomain, and priority takes its model
        // default, "normal".
        ArtifactBase task = repository.createArtifact(newArtifact("taskArtifact", "Created task"), null);
        assertEquals("defaultDomain", task.get_domainId());
        assertEquals(new StringProperty("normal"), repository.getArtifact(task.get_uuid()).getProperty("priority"));
    }

    @Test
    void getByUuidRevisionPartSelectorListsHistoryExistsAndSdmNames() {
        ArtifactBase doc = newArtifact("documentationArtifact", "Get v1");
        CategoryBag bag = new CategoryBag();
        bag.getCategories().add(new Category("uddi:systinet.com:taxonomy:category", "legal", "leg"));
        doc.setProperty("categoryBag", bag);
        doc = repository.createArtifact(doc, null);
        doc.setProperty("name", new StringProperty("Get v2"));
        repository.updateArtifact(new UpdateCommand(doc));
        ArtifactBase task = repository.createArtifact(newArtifact("taskArtifact", "Get task"), null);
        Uuid missing = new Uuid("missing-get");
        assertEquals("Get v2", repository.getArtifact(doc.get_uuid()).getName());
        ArtifactBase first = repository.getArtifact(new GetCommand(doc.get_uuid(), Integer.valueOf(1),
                new ArtifactPartSelector("name")));
        assertEquals("Get v1", first.getName());
        assertEquals(Integer.valueOf(1), first.get_revision());
        // A selector of just "name" leaves other properties unloaded until fetchArtifactProperties
        // fills them in.
        assertFalse(first.isPropertyInitialized("categoryBag"));
        repository.fetchArtifactProperties(first, ArtifactPartSelector.ALL_PROPERTIES);
        assertEquals(bag, first.getProperty("categoryBag"));
        // The result keeps the order of the uuids asked for and has null where one does not exist.
        assertEquals(asList("Get v2", null, "Get task"), names(repository.getArtifacts(
                asList(doc.get_uuid(), missing, task.get_uuid()), ArtifactPartSelector.NO_RELATIONS)));
        assertEquals(asList("Get v1", "Get v2"), names(repository.getArtifactHistory(doc.get_uuid(), null)));
        assertTrue(repository.existsArtifact(doc.get_uuid()));
        assertFalse(repository.existsArtifact(missing));
        // SDM names follow the same rule, in input order with null for the missing uuid.
        assertEquals(asList("documentationArtifact", "taskArtifact", null),
                repository.getArtifactSdmNames(asList(doc.get_uuid(), task.get_uuid(), missing)));
    }

    @Test
    void findByPropertyInAbstractTypeAndInHistory() {
        ArtifactBase doc = repository.createArtifact(newArtifact("documentationArtifact", "Find alpha"), null);
        repository.createArtifact(newArtifact("taskArtifact", "Find alpha"), null);
        repository.createArtifact(newArtifact("documentationArtifact", "Find beta"), null);
        assertEquals(asList("Find alpha"), names(repository.findArtifacts(
                new FindCommand("documentationArtifact", new PropertyFilter("name", "Find alpha"), null))));
        // Searching the abstract type "contentArtifact" returns artifacts of both concrete types
        // that match.
        assertEquals(set("documentationArtifact", "taskArtifact"), sdmNames(repository.findArtifacts(
                new FindCommand("contentArtifact", new PropertyFilter("name", "Find alpha"), null))));
        doc.setProperty("name", new StringProperty("Find gamma"));
        repository.updateArtifact(new UpdateCommand(doc));
        FindCommand historical = new FindCommand("documentationArtifact", new PropertyFilter("name", "Find alpha"),
                null);
        // A historical find matches revision 1 by its old name, even though the current revision
        // is now named "Find gamma".
        historical.setHistorical(true);
        List<ArtifactBase> found = repository.findArtifacts(historical);
        assertEquals(1, found.size());
        assertEquals(doc.get_uuid(), found.get(0).get_uuid());
        assertEquals(Integer.valueOf(1), found.get(0).get_revision());
    }

    @Test
    void updateMakesRevisionsUpdatesDataInPlaceAndBulkProperties() throws IOException {
        ArtifactBase doc = repository.createArtifact(newArtifact("documentationArtifact", "Upd v1"),
                data("text/plain", "one"));
        Uuid uuid = doc.get_uuid();
        doc.setProperty("name", new StringProperty("Upd v2"));
        assertEquals(Integer.valueOf(2), repository.updateArtifact(new UpdateCommand(doc)).get_revision());
        assertEquals("Upd v1", repository.getArtifact(new GetCommand(uuid, Integer.valueOf(1), null)).getName());
        UpdateCommand inPlace = new UpdateCommand(repository.getArtifact(uuid));
        inPlace.getArtifact().setProperty("name", new StringProperty("Upd v2b"));
        // In-place update overwrites revision 2 rather than adding revision 3.
        inPlace.setUpdateInPlace(true);
        repository.updateArtifact(inPlace);
        assertEquals(Integer.valueOf(2), repository.getArtifact(uuid).get_revision());
        assertEquals("Upd v2b", repository.getArtifact(new GetCommand(uuid, Integer.valueOf(2), null)).getName());
        UpdateCommand withData = new UpdateCommand(repository.getArtifact(uuid));
        withData.setArtifactData(data("text/html", "two"));
        repository.updateArtifact(withData);
        assertEquals("two", text(repository.getArtifactData(uuid)));
        assertEquals(new StringProperty("text/html"), repository.getArtifact(uuid).getProperty("contentType"));
        ResultStatus set = repository.setSingleProperty(asList(uuid), null, "name", new StringProperty("Upd v4"));
        assertEquals(asList(uuid), set.getOkIds());
        assertEquals("Upd v4", repository.getArtifact(uuid).getName());
        // Revision 4 comes from: create 1, rename 2, in-place rename still 2, data update 3, and
        // this bulk set 4. Only the in-place update leaves the revision unchanged.
        assertEquals(Integer.valueOf(4), repository.getArtifact(uuid).get_revision());
        ArtifactBase person = newArtifact("personArtifact", "Upd person");
        person.setMultipleProperty("email", asList(new StringProperty("a@example.com")));
        Uuid personUuid = repository.createArtifact(person, null).get_uuid();
        MultiplePropertyValue emails = new MultiplePropertyValueImpl(asList(new StringProperty("b@example.com")));
        assertTrue(repository.setMultiProperty(asList(personUuid), null, "email", emails).isOk());
        assertEquals(emails, repository.getArtifact(personUuid).getProperty("email"));
        assertTrue(repository.appendMultiProperty(asList(personUuid), null, "email",
                new MultiplePropertyValueImpl(asList(new StringProperty("d@example.com"))), false).isOk());
        assertEquals(asList(new StringProperty("b@example.com"), new StringProperty("d@example.com")),
                ((MultiplePropertyValue) repository.getArtifact(personUuid).getProperty("email")).getValues());

        // the property store keeps only the values of the simple types it is given
        Long localId = SdmGoofer.getLocalId(repository.getArtifact(uuid));
        Map<String, PropertyValue> values = new HashMap<String, PropertyValue>();
        values.put("name", new StringProperty("Upd stored"));
        values.put("providedBy", new MultiplePropertyValueImpl(asList(new DocumentRelationship(personUuid))));
        // Both a string value and a relationship value are passed in, but only the type
        // "stringProperty" is named. The query below must then find just the "name" row for this
        // local id.
        bean(PropertiesService.class).update(values, Collections.singleton("stringProperty"), localId, null);
        assertEquals(asList("name"), new JdbcTemplate(bean(DataSource.class)).queryForList(
                "SELECT name FROM ry_propertyValue WHERE local_id = ?", String.class, localId));
    }

    @Test
    void deleteUndeleteAndPurgeSingleAndBulk() {
        Uuid uuid = repository.createArtifact(newArtifact("taskArtifact", "Del task"), null).get_uuid();
        repository.deleteArtifact(uuid);
        assertFalse(repository.existsArtifact(uuid));
        assertTrue(repository.existsArtifact(uuid, true));
        repository.undeleteArtifact(uuid);
        assertTrue(repository.existsArtifact(uuid));
        ArtifactBase deleted = repository.deleteArtifact(repository.getArtifact(uuid));
        assertTrue(deleted.is_deleted());
        // Four revisions by now: create is 1, delete 2, undelete 3, and the delete given the
        // fetched artifact is 4. Every delete and undelete adds a revision.
        assertEquals(Integer.valueOf(4), deleted.get_revision());
        assertEquals(asList(uuid), repository.undeleteArtifacts(asList(uuid)).getOkIds());
        assertTrue(repository.existsArtifact(uuid));
        assertEquals(asList(uuid), repository.deleteArtifacts(asList(uuid)).getOkIds());
        assertFalse(repository.existsArtifact(uuid));
        repository.purgeArtifact(uuid);
        assertFalse(repository.existsArtifact(uuid, true));
        assertNull(repository.getArtifact(uuid));
    }

    @Test
    void dataOfRevisionChecksumAndUpload() throws IOException {
        Uuid uuid = repository.createArtifact(newArtifact("documentationArtifact", "Data guide"),
                data("text/plain", "first text")).get_uuid();
        UpdateCommand update = new UpdateCommand(repository.getArtifact(uuid));
        update.setArtifactData(data("text/html", "second text"));
        repository.updateArtifact(update);
        ArtifactData first = repository.getArtifactData(uuid, Integer.valueOf(1));
        assertEquals("text/plain", first.getContentType());
        assertEquals("first text", text(first));
        assertEquals("second text", text(repository.getArtifactData(uuid)));
        CRC32 crc = new CRC32();
        crc.update("first text".getBytes(StandardCharsets.UTF_8));
        // CRC32.getValue returns the unsigned 32-bit sum in a long, so the BigInteger is never
        // negative. The repository must compute the same sum over the UTF-8 bytes of the first
        // data.
        BigInteger checksum = BigInteger.valueOf(crc.getValue());
        assertEquals(checksum, repository.getChecksum(data("text/plain", "first text")));
        assertEquals(new BigIntegerProperty(checksum),
                repository.getArtifact(new GetCommand(uuid, Integer.valueOf(1), null)).getProperty("checksum"));
        ArtifactBase upload = newArtifact("documentationArtifact", "Uploaded name");
        // Reusing the uuid of the stored artifact is what ties the upload to it. The result
        // carries the new name and the current content type (text/html from revision 2), yet the
        // check below shows the stored name stays "Data guide".
        upload.set_uuid(uuid);
        ArtifactBase uploaded = repository.uploadArtifact(upload);
        assertEquals("Uploaded name", uploaded.getName());
        assertEquals(new StringProperty("text/html"), uploaded.getProperty("contentType"));
        assertEquals("Data guide", repository.getArtifact(uuid).getName());
    }

    @Test
    void moveToDomainSingleAndBulkWithNewOwner() {
        final Uuid uuid = repository.createArtifact(newArtifact("taskArtifact", "Movable"), null).get_uuid();
        repository.moveToDomain(uuid, "topLevelDomain");
        assertEquals("topLevelDomain", repository.getArtifact(uuid).get_domainId());
        // With no locks given, the bulk move also hands ownership to bob.
        ResultStatus bulk = repository.moveToDomain(asList(uuid), null, "defaultDomain", "bob");
        assertEquals(asList(uuid), bulk.getOkIds());
        assertEquals("defaultDomain", repository.getArtifact(uuid).get_domainId());
        assertEquals("bob", repository.getOwner(uuid));
        // After switching the user to carol, moving the artifact is refused with a message naming
        // the target domain.
        login("carol", false);
        AccessControlException refused = assertThrows(AccessControlException.class,
                () -> repository.moveToDomain(uuid, "topLevelDomain"));
        assertEquals(new L10nRepository("user_can_not_move_domain").arg("topLevelDomain").getString(),
                refused.getMessage());
    }

    @Test
    void historicalCreateUpdateDeleteUndeleteAtDates() {
        // t0 is one hour (3600000 ms) in the past, so every historical date from t0 to t0 + 180000
        // stays before the current time.
        long t0 = System.currentTimeMillis() - 3600000L;
        ArtifactBase h = repository.createArtifactHistorical(newArtifact("taskArtifact", "Hist v1"), null,
                new Date(t0));
        assertEquals(new Date(t0), repository.getArtifact(h.get_uuid()).get_revisionTimestamp());
        h.setProperty("name", new StringProperty("Hist v2"));
        h = repository.updateArtifactHistorical(h, new Date(t0 + 60000L));
        h = repository.deleteArtifactHistorical(h, new Date(t0 + 120000L));
        assertFalse(repository.existsArtifact(h.get_uuid()));
        h = repository.undeleteArtifactHistorical(h, new Date(t0 + 180000L));
        // Each historical write adds one revision, just like the plain calls: create 1, update 2,
        // delete 3, undelete 4.
        assertEquals(Integer.valueOf(4), h.get_revision());
        assertTrue(repository.existsArtifact(h.get_uuid()));
        // t0 + 90000 falls after revision 2 (t0 + 60000) and before the delete (t0 + 120000). A
        // date lookup therefore returns revision 2 with the timestamp given to the historical
        // update, not the time of the call.
        ArtifactBase atDate = repository.getArtifact(new GetCommand(h.get_uuid(), null, new Date(t0 + 90000L)));
        assertEquals(Integer.valueOf(2), atDate.get_revision());
        assertEquals("Hist v2", atDate.getName());
        assertEquals(new Date(t0 + 60000L), atDate.get_revisionTimestamp());
    }

    // ---- rules
    @Test
    void unknownArtifactTypeIsRefusedEverywhere() {
        final ArtifactBaseImpl unknown = new ArtifactBaseImpl();
        unknown.setSystemProperty("_artifactSdmName", "noSuchArtifact");
        unknown.setProperty("name", new StringProperty("x"));
        // Create, historical create, update and find all refuse the unknown type with this one
        // message.
        String expected = new L10nRepository("invalid_artifact_type").arg("noSuchArtifact").getString();
        assertEquals(expected, assertThrows(RepositoryException.class,
                () -> repository.createArtifact(unknown, null)).getMessage());
        assertEquals(expected, assertThrows(RepositoryException.class,
                () -> repository.createArtifactHistorical(unknown, null, new Date())).getMessage());
        assertEquals(expected, assertThrows(RepositoryException.class,
                () -> repository.updateArtifact(new UpdateCommand(unknown))).getMessage());
        assertEquals(expected, assertThrows(RepositoryException.class,
                () -> repository.findArtifacts(new FindCommand("noSuchArtifact"))).getMessage());
        // an artifact whose type has left the model reads as null
        Uuid retired = repository.createArtifact(newArtifact("taskArtifact", "Retired type"), null).get_uuid();
        // The type column is changed straight in the table so the row names a type the model does
        // not know. This cannot be done through the repository API, because it refuses unknown
        // types.
        new JdbcTemplate(bean(DataSource.class)).update(
                "UPDATE ry_resource SET fk_artifactType = 'retiredArtifact' WHERE uuid = ?", retired.toString());
        // An unknown stored type yields a null entry in its place, not an exception.
        assertEquals(Collections.singletonList(null), repository.getArtifacts(asList(retired), null));
    }

    @Test
    void staleRevisionFailsOptimisticLockSingleAndInBulk() {
        Uuid uuid = repository.createArtifact(newArtifact("taskArtifact", "Lock v1"), null).get_uuid();
        ArtifactBase fresh = repository.getArtifact(uuid);
        final ArtifactBase stale = repository.getArtifact(uuid);
        // The change timestamp is taken before the fresh update. The bulk call below can then hand
        // in an out-of-date lock for uuid and a current one for the other artifact.
        Date staleTimestamp = stale.get_changeTimestamp();
        fresh.setProperty("name", new StringProperty("Lock v2"));
        repository.updateArtifact(new UpdateCommand(fresh));
        stale.setProperty("name", new StringProperty("Lock stale"));
        OptimisticLockFailedException e = assertThrows(OptimisticLockFailedException.class,
                () -> repository.updateArtifact(new UpdateCommand(stale)));
        String expected = new L10nRepositoryPersistence("artifact_was_not_saved_it_changed_from_last_get").arg(uuid)
                .getString();
        assertEquals(expected, e.getMessage());
        assertEquals(uuid, e.getFailInfo().getUuid());
        assertEquals("Lock v2", repository.getArtifact(uuid).getName());
        // Two history entries mean the rejected stale update wrote no revision.
        assertEquals(2, repository.getArtifactHistory(uuid, null).size());
        ArtifactBase other = repository.createArtifact(newArtifact("taskArtifact", "Lock other"), null);
        ResultStatus bulk = repository.setSingleProperty(asList(uuid, other.get_uuid()),
                asList(new OptimisticLock(staleTimestamp), new OptimisticLock(other.get_changeTimestamp())),
                "name", new StringProperty("Lock bulk"));
        // Locks pair with uuids by position. Only the stale pair fails, and it carries the same
        // message as the single update, while the other artifact is still renamed.
        assertPartial(bulk, other.get_uuid(), uuid, expected);
        assertEquals("Lock v2", repository.getArtifact(uuid).getName());
        assertEquals("Lock bulk", repository.getArtifact(other.get_uuid()).getName());
    }

    @Test
    void findFiltersCombineAndOrNotAndNull() {
        // The nanoTime tag makes the priority unique. findTasks then sees only the three tasks
        // made here, whatever other tasks exist.
        String tag = "prio-" + System.nanoTime();
        for (String name : asList("n1", "n2", null)) {
            ArtifactBase task = newArtifact("taskArtifact", name);
            // The third task gets its name cleared so the filters below can be checked against a
            // null name.
            task.setProperty("name", name == null ? null : task.getProperty("name"));
            task.setProperty("priority", new StringProperty(tag));
            repository.createArtifact(task, null);
        }
        // A documentation artifact named "n2" must not show up, because findTasks searches
        // taskArtifact only.
        repository.createArtifact(newArtifact("documentationArtifact", "n2"), null);
        assertEquals(set("n1", "n2"), findTasks(tag, new PropertyFilter("name", "n1")
                .combineOr(new PropertyFilter("name", "n2"))));
        // A negated equality filter still matches the task whose name is null.
        assertEquals(set("n2", null), findTasks(tag, new PropertyFilter("name", "n1").not()));
        assertEquals(set((String) null), findTasks(tag, new PropertyFilter("name", "n1")
                .combineOr(new PropertyFilter("name", "n2")).not()));
        assertEquals(set((String) null), findTasks(tag, new NullPropertyFilter("name", true)));
        assertEquals(set("n1", "n2"), findTasks(tag, new NullPropertyFilter("name", false)));
    }

    @Test
    void bulkOperationsReportFailInfoForTheFailingUuidOnly() {
        Uuid uuid = repository.createArtifact(newArtifact("taskArtifact", "Bulk task"), null).get_uuid();
        Uuid missing = new Uuid("missing-bulk");
        String expected = new L10nRepository("artifact_does_not_exist").arg(missing).getString();
        assertPartial(repository.deleteArtifacts(asList(uuid, missing)), uuid, missing, expected);
        assertFalse(repository.existsArtifact(uuid));
        // The missing uuid comes first here, so input order has no bearing on which ids land in
        // the ok list.
        assertPartial(repository.undeleteArtifacts(asList(missing, uuid)), uuid, missing, expected);
        assertTrue(repository.existsArtifact(uuid));
        assertPartial(repository.setSingleProperty(asList(uuid, missing), null, "name",
                new StringProperty("Bulk renamed")), uuid, missing, expected);
        assertEquals("Bulk renamed", repository.getArtifact(uuid).getName());
        assertPartial(repository.moveToDomain(asList(missing, uuid), null, "defaultDomain", null), uuid, missing,
                expected);
        // A single move of a missing uuid throws AccessControlException with the does-not-exist
        // message. The bulk form reports the same text in a FailInfo.
        assertEquals(expected, assertThrows(AccessControlException.class,
                () -> repository.moveToDomain(missing, "defaultDomain")).getMessage());
        Uuid person = repository.createArtifact(newArtifact("personArtifact", "Bulk person"), null).get_uuid();
        assertPartial(repository.appendMultiProperty(asList(missing, person), null, "email",
                new MultiplePropertyValueImpl(asList(new StringProperty("bulk@example.com"))), false), person,
                missing, expected);
        // An undefined property fails per uuid even when the artifact exists. Only the uuid is
        // checked, not the message.
        ResultStatus undefined = repository.setSingleProperty(asList(uuid), null, "noSuchProperty", new StringProperty("x"));
        assertEquals(uuid, undefined.getFailInfos().get(0).getUuid());
        assertFalse(repository.getArtifact(uuid).isPropertyInitialized("noSuchProperty"));
        assertPartial(repository.purgeArtifacts(asList(missing, uuid)), uuid, missing, expected);
        assertFalse(repository.existsArtifact(uuid, true));
    }

    @Test
    void duplicateUuidIsRefused() {
        ArtifactBase original = repository.createArtifact(newArtifact("taskArtifact", "Original"), null);
        final ArtifactBase copy = newArtifact("taskArtifact", "Copy");
        copy.set_uuid(original.get_uuid());
        RepositoryException e = assertThrows(RepositoryException.class, () -> repository.createArtifact(copy, null));
        // A duplicate uuid is refused with the existing uuid in the message. The stored artifact
        // keeps its name and revision 1.
        assertEquals(new L10nRepository("artifact_already_exist").arg(original.get_uuid()).getString(), e.getMessage());
        ArtifactBase stored = repository.getArtifact(original.get_uuid());
        assertEquals("Original", stored.getName());
        assertEquals(Integer.valueOf(1), stored.get_revision());
    }

    @Test
    void dataOnTypeWithoutDataIsRefused() {
        // The same message is expected for both create and update on a type that takes no data.
        String expected = new L10nRepository("artifact_is_not_DataAttachment").arg("taskArtifact").getString();
        final ArtifactBase task = newArtifact("taskArtifact", "No data");
        RepositoryException e = assertThrows(RepositoryException.class,
                () -> repository.createArtifact(task, data("text/plain", "refused")));
        assertEquals(expected, e.getMessage());
        // A refused create leaves nothing behind, not even a deleted record.
        assertFalse(repository.existsArtifact(task.get_uuid(), true));
        Uuid uuid = repository.createArtifact(newArtifact("taskArtifact", "Still no data"), null).get_uuid();
        final UpdateCommand update = new UpdateCommand(repository.getArtifact(uuid));
        update.setArtifactData(data("text/plain", "refused"));
        e = assertThrows(RepositoryException.class, () -> repository.updateArtifact(update));
        assertEquals(expected, e.getMessage());
        // A refused data update adds no revision and stores no data.
        assertEquals(Integer.valueOf(1), repository.getArtifact(uuid).get_revision());
        assertNull(repository.getArtifactData(uuid));
    }

    // ---- helpers
    private static void assertPartial(ResultStatus status, Uuid ok, Uuid failed, String message) {
        // Expects exactly one success and exactly one failure, and checks the uuid and message of
        // the failure.
        assertFalse(status.isOk());
        assertEquals(asList(ok), status.getOkIds());
        assertEquals(1, status.getFailInfos().size());
        assertEquals(failed, status.getFailInfos().get(0).getUuid());
        assertEquals(message, status.getFailInfos().get(0).getMessage());
    }

    private static Set<String> findTasks(String priority, ArtifactFilter filter) {
        // The caller's filter is always ANDed with the priority tag, so only tasks carrying that
        // tag count.
        FindCommand find = new FindCommand("taskArtifact");
        find.setFilter(filter.combineAnd(new PropertyFilter("priority", priority)));
        return new HashSet<String>(names(repository.findArtifacts(find)));
    }

    private static Set<String> set(String... names) {
        return new HashSet<String>(asList(names));
    }

    private static List<String> names(List<? extends ArtifactBase> artifacts) {
        // A null artifact maps to a null name, so missing entries keep their place in the list.
        List<String> names = new ArrayList<String>();
        for (ArtifactBase artifact : artifacts) {
            names.add(artifact == null ? null : artifact.getName());
        }
        return names;
    }

    private static Set<String> sdmNames(List<? extends ArtifactBase> artifacts) {
        // Every entry must be non-null, because the SDM name is read from each one.
        Set<String> names = new HashSet<String>();
        for (ArtifactBase artifact : artifacts) {
            names.add(artifact.get_artifactSdmName());
        }
        return names;
    }

    private static String text(ArtifactData data) throws IOException {
        // Reads the whole stream and decodes it as UTF-8, the charset the test data is written in.
        return new String(data.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
