package com.hp.systinet.platform.events.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.systinet.platform.RepositoryTestBase;
import com.hp.systinet.platform.impl.RepositoryCallContextImpl;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.report.ExecutionReport;
import com.hp.systinet.report.ExecutionStatus;
import com.hp.systinet.report.stub.InMemoryExecutionReportService;
import com.hp.systinet.report.stub.SimpleExecutionReport;
import com.hp.systinet.repository.command.BaseCommand;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.events.EventListener;
import com.hp.systinet.repository.events.EventListenerAbstract;
import com.hp.systinet.repository.events.EventListenerDescriptor;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.events.SdmModelType;
import com.hp.systinet.repository.exceptions.EventVetoException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactTool;
import com.hp.systinet.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.slices.stub.RecordedApprovalsSliceResolver;
import com.hp.systinet.security.usergroup.stub.InMemoryAccountApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.aop.Advisor;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.interceptor.TransactionInterceptor;
import org.systinet.uddi.account.struct.UserAccount;

/**
 * The start of the context (job 1) and the events (job 20): listeners registered in the manager's chains, called by
 * the event aspect around the repository services, and the rules of the platform's listeners.
 */
class EventsTest extends RepositoryTestBase {

    /** Records each call as "id:placement:sdmName". */
    abstract static class RecordingListener extends EventListenerAbstract {
        final List<String> calls = new ArrayList<String>();

        RecordingListener(String id) {
            setId(id);
        }

        public RepositoryEvent onEvent(RepositoryEvent event) {
            calls.add(getId() + ":" + event.getPlacement() + ":" + event.getSdmName());
            return event;
        }
    }

    @EventListenerDescriptor(types = EventType.CREATE, placement = EventPlacement.PRE)
    static class PreCreate extends RecordingListener {
        PreCreate(String id) {
            super(id);
        }
    }

    @EventListenerDescriptor(types = EventType.CREATE, placement = EventPlacement.POST)
    static class PostCreate extends RecordingListener {
        PostCreate(String id) {
            super(id);
        }
    }

    @EventListenerDescriptor(types = EventType.CREATE, placement = EventPlacement.POST, artifactSdmNames = "taskArtifact")
    static class TaskCreate extends RecordingListener {
        TaskCreate(String id) {
            super(id);
        }
    }

    @EventListenerDescriptor(types = EventType.DELETE, placement = EventPlacement.PRE, sdmModels = SdmModelType.SYSTEM)
    static class SystemDelete extends RecordingListener {
        SystemDelete(String id) {
            super(id);
        }
    }

    @EventListenerDescriptor(types = EventType.GET_ACL, placement = EventPlacement.POST)
    static class GetAcl extends RecordingListener {
        GetAcl(String id, int priority) {
            super(id);
            setPriority(priority);
        }
    }

    /** No descriptor annotation: the manager must refuse it. */
    static class NotDescribed extends RecordingListener {
        NotDescribed(String id) {
            super(id);
        }
    }

    @Test
    void job1ContextStartsWithListenersAspectsAndTransactions() {
        EventListenerManagerImpl manager = bean(EventListenerManagerImpl.class);
        List<EventListener> listeners = new ArrayList<EventListener>(context.getBeansOfType(EventListener.class).values());
        assertEquals(9, listeners.size());
        for (EventListener listener : listeners) {
            EventListenerDescriptor descriptor = AopUtils.getTargetClass(listener).getAnnotation(EventListenerDescriptor.class);
            List<EventType> types = descriptor.types().length == 0 ? Arrays.asList(EventType.values())
                    : Arrays.asList(descriptor.types());
            for (EventType type : types) {
                assertTrue(manager.getEventListenerChain(type, descriptor.placement()).contains(listener),
                        listener.getId() + " in the " + descriptor.placement() + " chain of " + type);
            }
        }
        for (String name : Arrays.asList("repositoryService", "repositoryServiceRead", "repositoryServiceWrite",
                "repositoryServiceAcl")) {
            assertTrue(AopUtils.isAopProxy(context.getBean(name)), name + " is proxied by the aspects");
        }
        assertTrue(transactional(context.getBean("repositoryService")));
        assertTrue(transactional(bean(ArtifactDao.class)));
    }

    @Test
    void job20ListenersCalledAroundOperationsAndTheirEffects() throws Exception {
        EventListenerManagerImpl manager = bean(EventListenerManagerImpl.class);
        PreCreate pre = new PreCreate("testPre");
        PostCreate post = new PostCreate("testPost");
        manager.registerListener(pre);
        manager.registerListener(post);
        ArtifactBase doc;
        try {
            doc = repository.createArtifact(newArtifact("documentationArtifact", "Events guide"), null);
        } finally {
            manager.unregisterListener(pre);
            manager.unregisterListener(post);
        }
        assertEquals(Arrays.asList("testPre:PRE:documentationArtifact"), pre.calls);
        assertEquals(Arrays.asList("testPost:POST:documentationArtifact"), post.calls);
        assertFalse(manager.getEventListenerChain(EventType.CREATE, EventPlacement.PRE).contains(pre));
        repository.createArtifact(newArtifact("taskArtifact", "Not heard"), null);
        assertEquals(1, pre.calls.size());
        assertEquals(1, post.calls.size());

        // ETag of the artifact and of its type's collection bumped on update
        Uuid uuid = doc.get_uuid();
        long artifactETag = eTag("ry_artifactETag", "uuid", uuid.toString());
        long collectionETag = eTag("ry_collectionETag", "sdmName", "documentationArtifact");
        doc.setProperty("name", new StringProperty("Events guide, 2nd edition"));
        repository.updateArtifact(new UpdateCommand(doc));
        assertEquals(artifactETag + 1, eTag("ry_artifactETag", "uuid", uuid.toString()));
        assertEquals(collectionETag + 1, eTag("ry_collectionETag", "sdmName", "documentationArtifact"));

        // lifecycle slice: the last approved revision is read, not the latest
        bean(RecordedApprovalsSliceResolver.class).approve(uuid, 1, new Date());
        GetCommand approved = new GetCommand(uuid);
        approved.setLifecycleView(BaseCommand.LifecycleView.LAST_APPROVED);
        ArtifactBase slice = repository.getArtifact(approved);
        assertEquals(Integer.valueOf(1), slice.get_revision());
        assertEquals("Events guide", slice.getName());

        // a person update copies the e-mail into the account (primary group listener)
        PersonArtifact carol = (PersonArtifact) repository.getArtifact(person("carol", "carol@example.com").get_uuid());
        carol.setMultipleProperty("email", Arrays.asList(new StringProperty("carol@new.example.com")));
        carol.setProperty("primaryGroup", new StringProperty("administrators"));
        repository.updateArtifact(new UpdateCommand(carol));
        assertEquals("carol@new.example.com", bean(InMemoryAccountApi.class).getUserAccount("carol").getEmail());
    }

    @Test
    void loginNameMustBeUniqueOnCreateAndUpdate() {
        ArtifactBase dave = person("dave", "dave@example.com");
        RepositoryException create = assertThrows(RepositoryException.class,
                () -> person("dave", "dave@other.example.com"));
        assertEquals(message("create_login_duplicity", "dave"), create.getMessage());

        ArtifactBase erin = repository.getArtifact(person("erin", "erin@example.com").get_uuid());
        erin.setProperty("loginName", new StringProperty("dave"));
        RepositoryException update = assertThrows(RepositoryException.class,
                () -> repository.updateArtifact(new UpdateCommand(erin)));
        assertEquals(message("update_login_duplicity", "dave"), update.getMessage());

        // the person's own login does not count
        ArtifactBase same = repository.getArtifact(dave.get_uuid());
        same.setProperty("name", new StringProperty("Dave"));
        assertEquals("Dave", repository.updateArtifact(new UpdateCommand(same)).getName());
    }

    @Test
    void reportDeleteVetoedWhileRunningOtherwiseExecutionsRemoved() {
        InMemoryExecutionReportService executions = bean(InMemoryExecutionReportService.class);
        Date future = new Date(System.currentTimeMillis() + 3600000L);
        Date past = new Date(System.currentTimeMillis() - 3600000L);

        ArtifactBase running = repository.createArtifact(newArtifact("reportArtifact", "Running report"), null);
        executions.addReport(path(running), new SimpleExecutionReport(Long.valueOf(11), ExecutionStatus.RUNNING, future));
        RepositoryException e = assertThrows(RepositoryException.class,
                () -> repository.deleteArtifact(running.get_uuid()));
        assertEquals(message("running.report.found"), e.getFailInfo().getMessage());
        assertTrue(repository.existsArtifact(running.get_uuid()));
        assertEquals(1, executions.findReport(path(running), ExecutionReport.class).size());

        ArtifactBase finished = repository.createArtifact(newArtifact("reportArtifact", "Finished report"), null);
        executions.addReport(path(finished), new SimpleExecutionReport(Long.valueOf(21), ExecutionStatus.FINISHED, future));
        executions.addReport(path(finished), new SimpleExecutionReport(Long.valueOf(22), ExecutionStatus.RUNNING, past));
        repository.deleteArtifact(finished.get_uuid());
        assertFalse(repository.existsArtifact(finished.get_uuid()));
        assertEquals(0, executions.findReport(path(finished), ExecutionReport.class).size());
    }

    @Test
    void lastApprovedViewOnGetAndFind() {
        ArtifactBase task = repository.createArtifact(newArtifact("taskArtifact", "Lifecycle task"), null);
        Uuid uuid = task.get_uuid();
        GetCommand get = new GetCommand(uuid);
        get.setLifecycleView(BaseCommand.LifecycleView.LAST_APPROVED);
        RepositoryException none = assertThrows(RepositoryException.class, () -> repository.getArtifact(get));
        assertEquals(message("artifact_does_not_exist", uuid.toString()), none.getMessage());
        FindCommand unapproved = new FindCommand("taskArtifact");
        unapproved.setLifecycleView(BaseCommand.LifecycleView.LAST_APPROVED);
        assertTrue(repository.findArtifacts(unapproved).isEmpty());

        bean(RecordedApprovalsSliceResolver.class).approve(uuid, 1, new Date());
        ArtifactBase stored = repository.getArtifact(uuid);
        stored.setProperty("name", new StringProperty("Lifecycle task, changed"));
        repository.updateArtifact(new UpdateCommand(stored));
        FindCommand find = new FindCommand("taskArtifact");
        find.setLifecycleView(BaseCommand.LifecycleView.LAST_APPROVED);
        List<ArtifactBase> found = repository.findArtifacts(find);
        assertEquals(1, found.size());
        assertEquals(uuid, found.get(0).get_uuid());
        assertEquals(Integer.valueOf(1), found.get(0).get_revision());
        assertEquals("Lifecycle task", found.get(0).getName());
    }

    @Test
    void disabledListenerIsSkippedOnlyWhileDisabled() {
        RepositoryCallContextImpl callContext = bean(RepositoryCallContextImpl.class);
        Uuid person = person("grace", "grace@example.com").get_uuid();
        ArtifactBase allowed = newArtifact("documentationArtifact", "Two providers allowed");
        allowed.setMultipleProperty("providedBy", Arrays.asList(relation(person, "provider"), relation(person, "provider")));
        callContext.disableEventHandlers(Arrays.asList("providedByListener"));
        try {
            assertTrue(repository.existsArtifact(repository.createArtifact(allowed, null).get_uuid()));
        } finally {
            callContext.enableEventHandlers(Arrays.asList("providedByListener"));
        }
        ArtifactBase vetoed = newArtifact("documentationArtifact", "Two providers vetoed");
        vetoed.setMultipleProperty("providedBy", Arrays.asList(relation(person, "provider"), relation(person, "provider")));
        assertThrows(EventVetoException.class, () -> repository.createArtifact(vetoed, null));
    }

    @Test
    void listenerCalledOnlyForItsArtifactTypesAndModels() {
        EventListenerManagerImpl manager = bean(EventListenerManagerImpl.class);
        TaskCreate tasks = new TaskCreate("testTasks");
        SystemDelete system = new SystemDelete("testSystem");
        manager.registerListener(tasks);
        manager.registerListener(system);
        try {
            ArtifactBase doc = repository.createArtifact(newArtifact("documentationArtifact", "Not a task"), null);
            ArtifactBase task = repository.createArtifact(newArtifact("taskArtifact", "A task"), null);
            ArtifactBase report = repository.createArtifact(newArtifact("reportArtifact", "A report"), null);
            assertEquals(Arrays.asList("testTasks:POST:taskArtifact"), tasks.calls);

            repository.deleteArtifact(doc.get_uuid());
            repository.deleteArtifact(task.get_uuid());
            assertEquals(Collections.emptyList(), system.calls);
            repository.deleteArtifact(report.get_uuid());
            assertEquals(Arrays.asList("testSystem:PRE:reportArtifact"), system.calls);
        } finally {
            manager.unregisterListener(tasks);
            manager.unregisterListener(system);
        }
    }

    @Test
    void registrationRefusedWithoutIdTwiceOrWithoutDescriptor() {
        EventListenerManagerImpl manager = bean(EventListenerManagerImpl.class);
        int listeners = manager.getEventListeners().size();
        EventVetoException noId = assertThrows(EventVetoException.class,
                () -> manager.registerListener(new PreCreate(null)));
        assertEquals(message("id_of_listener_is_null", (Object) null), noId.getMessage());
        EventVetoException duplicate = assertThrows(EventVetoException.class,
                () -> manager.registerListener(new PreCreate("eTagListener")));
        assertEquals(message("duplicate_id_of_listener", "eTagListener"), duplicate.getMessage());
        EventVetoException undescribed = assertThrows(EventVetoException.class,
                () -> manager.registerListener(new NotDescribed("testNotDescribed")));
        assertEquals(message("missing_eventTypes_annotation", NotDescribed.class.getName()), undescribed.getMessage());
        assertEquals(listeners, manager.getEventListeners().size());
        assertEquals(3, manager.getEventListenerChain(EventType.CREATE, EventPlacement.PRE).size());
    }

    @Test
    void chainOrderedByPriorityUnlessAFollowingListenerIsNamed() {
        EventListenerManagerImpl manager = bean(EventListenerManagerImpl.class);
        GetAcl low = new GetAcl("testLow", 1);
        GetAcl high = new GetAcl("testHigh", 5);
        GetAcl first = new GetAcl("testFirst", 9);
        first.setFollowingEventListeners(Arrays.asList("testLow"));
        manager.registerListener(high);
        manager.registerListener(low);
        try {
            assertEquals(Arrays.<EventListener>asList(low, high),
                    manager.getEventListenerChain(EventType.GET_ACL, EventPlacement.POST));
            // "first" must precede "low"; otherwise the lowest priority goes first
            manager.registerListener(first);
            assertEquals(Arrays.<EventListener>asList(high, first, low),
                    manager.getEventListenerChain(EventType.GET_ACL, EventPlacement.POST));
        } finally {
            manager.unregisterListener(first);
            manager.unregisterListener(low);
            manager.unregisterListener(high);
        }
    }

    private static boolean transactional(Object bean) {
        if (bean instanceof Advised) {
            for (Advisor advisor : ((Advised) bean).getAdvisors()) {
                if (advisor.getAdvice() instanceof TransactionInterceptor) {
                    return true;
                }
            }
        }
        return false;
    }

    private static long eTag(String table, String keyColumn, String key) {
        List<Long> values = new JdbcTemplate(bean(DataSource.class)).queryForList(
                "SELECT etag FROM " + table + " WHERE " + keyColumn + " = ?", Long.class, key);
        return values.isEmpty() ? 0L : values.get(0).longValue();
    }

    private static String message(String key, Object... args) {
        L10nRepository l10n = new L10nRepository(key);
        for (Object arg : args) {
            l10n.arg(arg);
        }
        return l10n.getString();
    }

    private static DocumentRelationship relation(Uuid target, String useType) {
        DocumentRelationship relation = new DocumentRelationship(target);
        relation.setUseType(useType);
        return relation;
    }

    private static String path(ArtifactBase artifact) {
        return bean(ArtifactTool.class).asRestProperties(artifact).get_path();
    }

    /** A person with an account in the account store, as the platform creates them. */
    private static ArtifactBase person(String login, String email) {
        UserAccount account = new UserAccount();
        account.setLoginName(login);
        account.setEmail(email);
        account.setFullName(login);
        bean(InMemoryAccountApi.class).addUserAccount(account);
        ArtifactBase person = newArtifact("personArtifact", login);
        person.setProperty("loginName", new StringProperty(login));
        person.setMultipleProperty("email", Arrays.asList(new StringProperty(email)));
        return repository.createArtifact(person, null);
    }
}
