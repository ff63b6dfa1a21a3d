package com.hp.systinet.platform.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.license.LicenseException;
import com.hp.systinet.license.LmRuntimeEnforcer;
import com.hp.systinet.platform.RepositoryTestBase;
import com.hp.systinet.platform.events.impl.EventListenerManagerImpl;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.l10n.L10nRepositoryPersistence;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.bulk.security.l10n.BulkSecurityL10n;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.events.EventListenerAbstract;
import com.hp.systinet.repository.events.EventListenerDescriptor;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.exceptions.AccessControlException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.owner.ArtifactPrincipalReplacer;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.structures.ResultStatus;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.DefaultAce;
import com.hp.systinet.security.acl.DefaultAceCondition;
import com.hp.systinet.security.acl.PrincipalWithActions;
import com.hp.systinet.security.bulk.report.BulkSecurityReportItem;
import com.hp.systinet.security.bulk.service.visitor.PrincipalVisitor;
import com.hp.systinet.security.role.Principal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * The security jobs of the repository service: licence check, artifact ACL, ownership, default ACL, artifact-type
 * ACL, audit of writes and ownership changes, principal replacement, and the access rules they rest on.
 */
class SecurityJobsTest extends RepositoryTestBase {

    /**
     * No artifact is ever created with this uuid. Bulk calls report it under the fail infos while
     * the other ids still succeed.
     */
    private static final Uuid MISSING = new Uuid("missing-uuid");
    /**
     * The taxonomy URI must match between the document category and the default ACE condition for
     * the condition to select the document.
     */
    private static final String TAX = "uddi:systinet.com:taxonomy:category";

    /** Fails each create with an exception that has no message. */
    @EventListenerDescriptor(types = EventType.CREATE, placement = EventPlacement.PRE)
    static class FailingCreate extends EventListenerAbstract {
        /**
         * This runs as a PRE create listener, so the create is aborted before anything is stored.
         * With no exception message, the audit detail ends in the exception class name.
         */
        public RepositoryEvent onEvent(RepositoryEvent event) {
            throw new IllegalStateException();
        }
    }

    // ---- one test per job

    @Test
    void licenceCheckRefusesTheRepositoryServiceBean() {
        // The bean is looked up by name so the call passes through the licence check. Calls on the
        // repository field elsewhere in this class are not refused.
        RepositoryService proxy = context.getBean("repositoryService", RepositoryService.class);
        LicenseException refused = assertThrows(LicenseException.class,
                () -> proxy.createArtifact(newArtifact("taskArtifact", "Unlicensed task"), null));
        assertSame(bean(LmRuntimeEnforcer.class), refused.getEnforcer());
        assertEquals("The licence check refused the call: no valid licence is installed.", refused.getMessage());
        // An empty search result shows the refused call stored nothing.
        FindCommand byName = new FindCommand("taskArtifact");
        byName.setFilter(new PropertyFilter("name", "Unlicensed task"));
        assertTrue(repository.findArtifacts(byName).isEmpty());
    }

    @Test
    void artifactAcl() {
        Uuid doc = createDoc("ACL guide");
        Uuid other = createDoc("ACL notes");
        // Later assertions compare these entries by equality, so the same objects also serve as
        // expected values.
        PrincipalWithActions leoReads = user("leo", Action.READ);
        PrincipalWithActions leoWrites = user("leo", Action.WRITE);
        repository.addAcl(doc, Arrays.asList(leoReads));
        assertEquals(Arrays.asList(leoReads), repository.getAcl(doc));

        login("leo", false);
        // A READ entry gives exactly READ, and testAccess with several actions is true only if all
        // of them are granted.
        assertEquals(Arrays.asList(Action.READ), repository.getEffectiveActions(doc));
        assertTrue(repository.testAccess(doc, Action.READ));
        assertFalse(repository.testAccess(doc, Action.READ, Action.WRITE));
        // An ACE on one artifact gives leo no domain role.
        assertFalse(repository.isInRole("defaultDomain", "DomainAdministrator"));

        login("admin", true, "administrators");
        assertTrue(repository.isInRole("defaultDomain", "DomainAdministrator"));
        // Adding WRITE for a principal that already has READ merges into one entry holding both
        // actions.
        assertEquals(Arrays.asList(doc, other), repository.addAcl(Arrays.asList(doc, other),
                Arrays.asList(leoWrites)).getOkIds());
        // This is built fresh and extended so that it equals the merged entry.
        PrincipalWithActions leoReadsWrites = user("leo", Action.READ);
        leoReadsWrites.getActions().add(Action.WRITE);
        assertEquals(Arrays.asList(leoReadsWrites), repository.getAcl(doc));
        // updateAcl replaces the whole list on every listed artifact, so the WRITE action is
        // dropped.
        repository.updateAcl(Arrays.asList(doc, other), Arrays.asList(leoReads));
        assertEquals(Arrays.asList(leoReads), repository.getAcl(doc));
        assertEquals(Arrays.asList(leoReads), repository.getAcl(other));
        repository.updateAcl(doc, Arrays.asList(leoWrites));
        assertEquals(Arrays.asList(leoWrites), repository.getAcl(doc));
        // Removing the only action an entry holds leaves the list empty.
        repository.removeAcl(doc, Arrays.asList(leoWrites));
        assertTrue(repository.getAcl(doc).isEmpty());

        // The missing uuid fails on its own; the existing artifact is still changed.
        ResultStatus removed = repository.removeAcl(Arrays.asList(other, MISSING), Arrays.asList(leoReads));
        assertEquals(Arrays.asList(other), removed.getOkIds());
        assertEquals(MISSING, removed.getFailInfos().get(0).getUuid());
        assertTrue(repository.getAcl(other).isEmpty());

        // Sharing adds a READ entry for the Shared role in defaultDomain, and unshare removes it.
        repository.share(doc);
        assertTrue(repository.isShared(doc));
        assertEquals(Arrays.asList(new PrincipalWithActions(Principal.getRolePrincipal("Shared"), "defaultDomain",
                Action.READ)), repository.getAcl(doc));
        repository.unshare(doc);
        assertFalse(repository.isShared(doc));
    }

    @Test
    void ownership() {
        Uuid doc = createDoc("Owned guide");
        // The creator becomes the owner.
        assertEquals("admin", repository.getOwner(doc));
        assertTrue(repository.isOwner(doc));
        repository.changeDataOwnership(doc, "carol");
        assertEquals("carol", repository.getOwner(doc));
        assertFalse(repository.isOwner(doc));
        login("carol", false);
        assertTrue(repository.isOwner(doc));
        // The owner gets WRITE, WRITE_ACL and WRITE_OWNERSHIP without any ACE.
        assertTrue(repository.testAccess(doc, Action.WRITE, Action.WRITE_ACL, Action.WRITE_OWNERSHIP));

        login("admin", true, "administrators");
        // The "group:" prefix makes a group the owner. Any member of that group, such as nina in
        // editors, then counts as owner.
        ResultStatus bulk = repository.changeDataOwnership(Arrays.asList(doc, MISSING), "group:editors");
        assertEquals(Arrays.asList(doc), bulk.getOkIds());
        assertEquals(MISSING, bulk.getFailInfos().get(0).getUuid());
        assertEquals("group:editors", repository.getOwner(doc));
        login("nina", false, "editors");
        assertTrue(repository.isOwner(doc));

        login("admin", true, "administrators");
        // Returns the number of artifacts moved. Here only doc is owned by the group.
        assertEquals(1, repository.changeDataAndAclOwnership("group:editors", "oscar"));
        assertEquals("oscar", repository.getOwner(doc));

        // A report that admin creates in defaultDomain is owned by the administrators group,
        // unlike documents from createDoc in the same domain. In topLevelDomain the user stays the
        // owner.
        ArtifactBase report = repository.createArtifact(newArtifact("reportArtifact", "Weekly report"), null,
                "defaultDomain");
        assertEquals("group:administrators", repository.getOwner(report.get_uuid()));
        ArtifactBase topReport = repository.createArtifact(newArtifact("reportArtifact", "Top report"), null,
                "topLevelDomain");
        assertEquals("admin", topReport.get_owner());
    }

    @Test
    void defaultAcl() {
        // Only this document carries the category that the default ACE asks for.
        Uuid doc = createDoc("Reviewed guide", new Category(TAX, "Finance", "fin"));
        Uuid plain = createDoc("Unreviewed guide");
        // Both conditions must hold: plain has the right type but not the category, and it gets no
        // entry.
        Set<DefaultAceCondition> conditions = typeCondition(DefaultAceCondition.Operator.IS);
        conditions.add(condition(DefaultAceCondition.ConditionCategory.CATEGORY, DefaultAceCondition.Operator.IS, TAX,
                "fin"));
        // With true, the ACE reaches artifacts that already exist, as doc shows.
        DefaultAce ace = repository.addDefaultAce("Reviewer", Action.READ, conditions, "defaultDomain",
                "defaultDomain", true);
        PrincipalWithActions reviewer = new PrincipalWithActions("Reviewer", "defaultDomain", Action.READ);
        assertEquals(Arrays.asList(reviewer), repository.getAcl(doc));
        assertTrue(repository.getAcl(plain).isEmpty());
        assertEquals(Arrays.asList(ace.getId()), defaultAceIds());

        // Artifacts created after the ACE get its entry too.
        Uuid later = createDoc("Later guide", new Category(TAX, "Finance", "fin"));
        assertEquals(Arrays.asList(reviewer), repository.getAcl(later));
        assertTrue(repository.getAcl(createDoc("Later plain guide")).isEmpty());
        // applyDefaultAcl with true drops bob's ordinary entry and leaves only the default one.
        repository.addAcl(later, Arrays.asList(user("bob", Action.READ)));
        repository.applyDefaultAcl(later, true);
        assertEquals(Arrays.asList(reviewer), repository.getAcl(later));

        // With true, deleting the ACE also removes its entries from the artifacts.
        repository.deleteDefaultAce(ace, true);
        assertTrue(repository.getAcl(doc).isEmpty());
        assertTrue(repository.getAcl(later).isEmpty());
        assertTrue(defaultAceIds().isEmpty());
    }

    @Test
    void artifactTypeAcl() {
        Map<String, Set<String>> submitter = Collections.singletonMap("defaultDomain",
                Collections.singleton("Submitter"));
        // The roles belong to this login, so they are set again after every later login of paul.
        login("paul", false).setRoles(submitter);
        assertFalse(repository.testPermissionToCreate("taskArtifact", "defaultDomain"));
        AccessControlException refused = assertThrows(AccessControlException.class,
                () -> repository.createArtifact(newArtifact("taskArtifact", "Paul's task"), null));
        assertEquals(text("cannot_create_artifact_access_denied", "paul", "tasks"), refused.getMessage());

        login("admin", true, "administrators");
        Principal role = Principal.getRolePrincipal("Submitter");
        // A create permission for a role shows up as a WRITE entry in the type ACL.
        repository.addArtifactTypeCreatePermission("taskArtifact", role, "defaultDomain");
        PrincipalWithActions submitterWrites = new PrincipalWithActions(role, "defaultDomain", Action.WRITE);
        assertEquals(Arrays.asList(submitterWrites), repository.getArtifactTypeAcl("taskArtifact"));
        login("paul", false).setRoles(submitter);
        assertTrue(repository.testPermissionToCreate("taskArtifact", "defaultDomain"));
        // The submitter, not an administrator, owns what it creates.
        assertEquals("paul", repository.createArtifact(newArtifact("taskArtifact", "Paul's task"), null).get_owner());

        login("admin", true, "administrators");
        repository.removeArtifactTypeCreatePermission("taskArtifact", role, "defaultDomain");
        assertTrue(repository.getArtifactTypeAcl("taskArtifact").isEmpty());
        repository.addArtifactTypeAcl("documentationArtifact", Arrays.asList(submitterWrites));
        // The update replaces the role entry with paul's entry.
        repository.updateArtifactTypeAcl("documentationArtifact", Arrays.asList(user("paul", Action.WRITE)));
        assertEquals(Arrays.asList(user("paul", Action.WRITE)), repository.getArtifactTypeAcl("documentationArtifact"));
        repository.removeArtifactTypeAcl("documentationArtifact", Arrays.asList(user("paul", Action.WRITE)));
        assertTrue(repository.getArtifactTypeAcl("documentationArtifact").isEmpty());

        Map<String, Set<String>> types = repository.getAvailableArtifactTypesForAcl();
        assertEquals(new HashSet<String>(Arrays.asList("personArtifact", "documentationArtifact", "taskArtifact",
                "taxonomyArtifact", "reportArtifact")), types.keySet());
        assertEquals(Collections.singleton("taskArtifact"), types.get("taskArtifact"));
    }

    @Test
    void auditOfArtifactWritesAndBulkOwnerChange() {
        // Audit records are collected in memory. The handler is removed in finally so other tests
        // do not feed it.
        final List<LogRecord> records = new ArrayList<LogRecord>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                records.add(record);
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // This logger name must be the one the repository audits to, or nothing is captured.
        Logger audit = Logger.getLogger("com.hp.systinet.audit");
        audit.addHandler(handler);
        try {
            Uuid doc = createDoc("Audited guide");
            // This copy is read before the update. Saving it afterwards fails because the artifact
            // has changed since it was read.
            final ArtifactBase stale = repository.getArtifact(doc);
            repository.updateArtifact(new UpdateCommand(repository.getArtifact(doc)));
            repository.deleteArtifact(doc);
            repository.undeleteArtifact(doc);
            assertThrows(RepositoryException.class, () -> repository.updateArtifact(new UpdateCommand(stale)));
            // This is the part shared by every audit message for doc.
            String resource = " resource=UUID='" + doc + "' detail=Artifact ";
            assertEquals(Arrays.asList("[12000] platform.repository.artifact CREATE INFO" + resource + "created",
                    "[12001] platform.repository.artifact UPDATE INFO" + resource + "updated",
                    "[12002] platform.repository.artifact DELETE INFO" + resource + "deleted",
                    "[12003] platform.repository.artifact UNDELETE INFO" + resource + "undeleted",
                    "[12001] platform.repository.artifact UPDATE ERROR" + resource + "updated,error: "
                            + new L10nRepositoryPersistence("artifact_was_not_saved_it_changed_from_last_get").arg(doc)
                            .getString()), messages(records));
            // The failed update says ERROR in its text but is logged at WARNING level.
            assertEquals(Level.WARNING, records.get(4).getLevel());

            // an error without a message is audited as an error too
            records.clear();
            FailingCreate failing = new FailingCreate();
            failing.setId("failingCreate");
            // The listener is unregistered in finally so that it cannot fail creates in other
            // tests.
            bean(EventListenerManagerImpl.class).registerListener(failing);
            final ArtifactBase refused = newArtifact("documentationArtifact", "Refused guide");
            try {
                assertThrows(IllegalStateException.class, () -> repository.createArtifact(refused, null));
            } finally {
                bean(EventListenerManagerImpl.class).unregisterListener(failing);
            }
            assertEquals(Arrays.asList("[12000] platform.repository.artifact CREATE ERROR resource=UUID='"
                    + refused.get_uuid() + "' detail=Artifact created,error: java.lang.IllegalStateException"),
                    messages(records));

            records.clear();
            // A partly failed bulk change gives one ERROR_PARTIAL record. Its resource lists every
            // id, but its detail names only the changed artifact.
            repository.changeDataOwnership(Arrays.asList(doc, MISSING), "rita");
            assertEquals(Arrays.asList("[12030] platform.repository.bulk CHANGE_OWNER ERROR_PARTIAL resource=" + doc
                    + ",missing-uuid detail=Owner changed to rita for the artifacts " + doc + "."), messages(records));
        } finally {
            audit.removeHandler(handler);
        }
    }

    @Test
    void principalReplacerMovesOwnerAndAclAndReportsProgress() {
        // sam owns one document and only has an ACE on the other.
        Uuid owned = createDoc("Sam's guide");
        repository.changeDataOwnership(owned, "sam");
        Uuid shared = createDoc("Shared with Sam");
        repository.addAcl(shared, Arrays.asList(user("sam", Action.READ)));

        final List<BulkSecurityReportItem> progress = new ArrayList<BulkSecurityReportItem>();
        PrincipalVisitor visitor = new PrincipalVisitor() {
            public void reportProgress(BulkSecurityReportItem item) {
                progress.add(item);
            }
        };
        // Both the ownership and the ACL entry move to tom. Progress is reported only for the
        // ownership change: one item, for owned.
        bean(ArtifactPrincipalReplacer.class).onPrincipalReplace(visitor, Principal.getUserPrincipal("sam"),
                Principal.getUserPrincipal("tom"));

        assertEquals("tom", repository.getOwner(owned));
        assertEquals(Arrays.asList(user("tom", Action.READ)), repository.getAcl(shared));
        assertEquals(1, progress.size());
        BulkSecurityReportItem item = progress.get(0);
        assertEquals(owned.toString(), item.getResourceId());
        assertEquals("Sam's guide", item.getName());
        assertEquals(com.hp.systinet.security.bulk.report.Category.ARTIFACT, item.getCategory());
        assertEquals(new BulkSecurityL10n("des.artifact.owner.changed", new Object[] {"Sam's guide"}).getString(),
                item.getDescription());
    }

    // ---- the rules behind them

    @Test
    void nonOwnerWithoutAceIsRefusedAndReadAceAllowsOnlyReading() {
        // Created by admin with no ACEs, so uma is neither owner nor in the ACL.
        final Uuid doc = createDoc("Private guide");
        // This is read while admin is logged in, so uma has a copy to attempt the update with.
        final ArtifactBase stored = repository.getArtifact(doc);
        login("uma", false);
        AccessControlException read = assertThrows(AccessControlException.class, () -> repository.getArtifact(doc));
        assertEquals(text("cannot_get_artifact_access_denied", "uma", doc), read.getMessage());
        AccessControlException write = assertThrows(AccessControlException.class,
                () -> repository.updateArtifact(new UpdateCommand(stored)));
        assertEquals(text("cannot_update_artifact_access_denied", "uma", doc), write.getMessage());
        // A bulk ACL change does not throw on denial. The refusal is reported per id in the fail
        // infos.
        ResultStatus aclWrite = repository.addAcl(Arrays.asList(doc), Arrays.asList(user("uma", Action.WRITE)));
        assertTrue(aclWrite.getOkIds().isEmpty());
        assertEquals(text("cannot_access_artifact", "uma", doc), aclWrite.getFailInfos().get(0).getMessage());
        assertTrue(repository.getEffectiveActions(doc).isEmpty());

        login("admin", true, "administrators");
        assertTrue(repository.getAcl(doc).isEmpty());
        // A READ entry allows reading, but updating is still refused.
        repository.addAcl(doc, Arrays.asList(user("uma", Action.READ)));
        login("uma", false);
        assertEquals("Private guide", repository.getArtifact(doc).getName());
        write = assertThrows(AccessControlException.class, () -> repository.updateArtifact(new UpdateCommand(stored)));
        assertEquals(text("cannot_update_artifact_access_denied", "uma", doc), write.getMessage());
    }

    @Test
    void onlyAdminOrTheOwnerMayChangeDataAndAclOwnership() {
        Uuid adminDoc = createDoc("Admin's guide");
        Uuid vicDoc = createDoc("Vic's guide");
        repository.changeDataOwnership(vicDoc, "vic");
        login("vic", false);
        // A non-admin cannot move another user's artifacts, even to himself, and nothing changes.
        AccessControlException refused = assertThrows(AccessControlException.class,
                () -> repository.changeDataAndAclOwnership("admin", "vic"));
        assertEquals(text("cannot_update_artifacts", "vic"), refused.getMessage());
        assertEquals("admin", repository.getOwner(adminDoc));
        // vic may move his own artifacts; the call returns the count moved.
        assertEquals(1, repository.changeDataAndAclOwnership("vic", "wendy"));
        assertEquals("wendy", repository.getOwner(vicDoc));
    }

    @Test
    void defaultAceOfOtherTypesStaysInItsDomainsAndDeleteWithoutCascadeKeepsItsAces() {
        Uuid doc = createDoc("Typed guide");
        Uuid task = repository.createArtifact(newArtifact("taskArtifact", "Typed task"), null).get_uuid();
        // This one lies outside defaultDomain, so a default ACE of defaultDomain does not reach
        // it.
        Uuid topTask = repository.createArtifact(newArtifact("taskArtifact", "Top task"), null,
                "topLevelDomain").get_uuid();
        PrincipalWithActions kateReads = user("kate", Action.READ);
        repository.addAcl(task, Arrays.asList(kateReads));

        // The NOT operator selects every type except documentationArtifact. The task gets the
        // entry, while the document and the top-level task do not.
        DefaultAce viewers = repository.addDefaultAce("Viewer", Action.READ,
                typeCondition(DefaultAceCondition.Operator.NOT), "defaultDomain", "defaultDomain", true);
        PrincipalWithActions viewer = new PrincipalWithActions("Viewer", "defaultDomain", Action.READ);
        assertTrue(repository.getAcl(doc).isEmpty());
        // Ordinary entries come first, then the entry from the default ACE.
        assertEquals(Arrays.asList(kateReads, viewer), repository.getAcl(task));
        assertTrue(repository.getAcl(topTask).isEmpty());

        // the split gives the ordinary entries first, then those from default ACEs
        Pair<List<PrincipalWithActions>, List<PrincipalWithActions>> pair = repository.getDefaultNonDefaultAcl(task);
        assertEquals(Arrays.asList(kateReads), pair.getFirst());
        assertEquals(Arrays.asList(viewer), pair.getSecond());
        // an ACL set with the entry of the default ACE keeps that entry as it is
        repository.updateAcl(task, Arrays.asList(kateReads, viewer));
        assertEquals(Arrays.asList(kateReads), repository.getDefaultNonDefaultAcl(task).getFirst());

        // Without cascade the ACE is deleted, but its entries stay on the artifacts.
        repository.deleteDefaultAce(viewers, false);
        assertEquals(Arrays.asList(kateReads, viewer), repository.getAcl(task));
        assertTrue(defaultAceIds().isEmpty());
    }

    @Test
    void createPermissionOfUserOrGroupOnlyInTopLevelDomain() {
        final Principal quinn = Principal.getUserPrincipal("quinn");
        // A user principal may not get create permission in defaultDomain, and the refusal stores
        // nothing.
        RepositoryException refused = assertThrows(RepositoryException.class,
                () -> repository.addArtifactTypeCreatePermission("reportArtifact", quinn, "defaultDomain"));
        assertEquals(text("user_group_allowed_in_toplevel_domain", "defaultDomain", quinn), refused.getMessage());
        assertTrue(repository.getArtifactTypeAcl("reportArtifact").isEmpty());
    }

    // ---- helpers

    private static Uuid createDoc(String name, Category... categories) {
        // Always created in defaultDomain, as whoever is logged in.
        ArtifactBase doc = newArtifact("documentationArtifact", name);
        // A category bag is set only when categories are given, so no empty bag is stored.
        if (categories.length > 0) {
            CategoryBag bag = new CategoryBag();
            bag.getCategories().addAll(Arrays.asList(categories));
            doc.setProperty("categoryBag", bag);
        }
        return repository.createArtifact(doc, null, "defaultDomain").get_uuid();
    }

    private static PrincipalWithActions user(String name, Action action) {
        // User entries carry a null domain, while role entries in these tests name defaultDomain.
        return new PrincipalWithActions(Principal.getUserPrincipal(name), null, action);
    }

    private static Set<DefaultAceCondition> typeCondition(DefaultAceCondition.Operator operator) {
        // A type condition uses no taxonomy URI.
        return new HashSet<DefaultAceCondition>(Arrays.asList(condition(
                DefaultAceCondition.ConditionCategory.RESOURCE_TYPE, operator, null, "documentationArtifact")));
    }

    private static DefaultAceCondition condition(DefaultAceCondition.ConditionCategory category,
            DefaultAceCondition.Operator operator, String taxUri, String value) {
        DefaultAceCondition condition = new DefaultAceCondition();
        condition.setCategory(category);
        condition.setOperator(operator);
        condition.setTaxUri(taxUri);
        condition.setValue(value);
        return condition;
    }

    private static List<String> messages(List<LogRecord> records) {
        List<String> messages = new ArrayList<String>();
        for (LogRecord record : records) {
            messages.add(record.getMessage());
        }
        return messages;
    }

    private static List<Long> defaultAceIds() {
        List<Long> ids = new ArrayList<Long>();
        List<String> domains = Arrays.asList("defaultDomain");
        // Only defaultDomain is read, the one domain where these tests create default ACEs.
        for (DefaultAce ace : repository.getDefaultAcl(Collections.<String>emptyList(), domains)) {
            ids.add(ace.getId());
        }
        return ids;
    }

    private static String text(String key, Object... args) {
        // Expected messages are built from localisation keys and arguments rather than fixed text.
        return L10nRepository.getMessage(key, args).getString();
    }
}
