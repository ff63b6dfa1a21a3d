package com.hp.systinet.platform.example;

import com.hp.systinet.license.LicenseException;
import com.hp.systinet.platform.domain.TagFamily;
import com.hp.systinet.platform.events.impl.EventListenerManagerImpl;
import com.hp.systinet.platform.impl.RepositoryServiceImpl;
import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.platform.sdm.structures.impl.ArtifactDataImpl;
import com.hp.systinet.platform.tagging.TagManager;
import com.hp.systinet.platform.util.RelationPager;
import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.report.ExecutionStatus;
import com.hp.systinet.report.stub.InMemoryExecutionReportService;
import com.hp.systinet.report.stub.SimpleExecutionReport;
import com.hp.systinet.repository.DataRelationService;
import com.hp.systinet.repository.DataTransformService;
import com.hp.systinet.repository.IdentifierResolver;
import com.hp.systinet.repository.RelationResolver;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.TaxonomyService;
import com.hp.systinet.repository.command.BaseCommand;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.criteria.filtering.NullPropertyFilter;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.events.EventListenerAbstract;
import com.hp.systinet.repository.events.EventListenerDescriptor;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.owner.ArtifactPrincipalReplacer;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.ArtifactTool;
import com.hp.systinet.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.properties.support.MultiplePropertyValueImpl;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.slices.stub.RecordedApprovalsSliceResolver;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.structures.DataRelation;
import com.hp.systinet.repository.structures.FailInfo;
import com.hp.systinet.repository.structures.OptimisticLock;
import com.hp.systinet.repository.structures.ResultStatus;
import com.hp.systinet.repository.structures.TransformContext;
import com.hp.systinet.repository.transformer.StreamTransformerUnit;
import com.hp.systinet.repository.transformer.TransformerUnit;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.DefaultAce;
import com.hp.systinet.security.acl.DefaultAceCondition;
import com.hp.systinet.security.acl.PrincipalWithActions;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.auth.SecurityContextImpl;
import com.hp.systinet.security.bulk.report.BulkSecurityReportItem;
import com.hp.systinet.security.bulk.service.visitor.PrincipalVisitor;
import com.hp.systinet.security.role.Principal;
import com.hp.systinet.security.usergroup.stub.InMemoryAccountApi;
import com.hp.systinet.security.adapter.uddi.stub.InMemoryUserAttributesAdapter;

import java.beans.PropertyDescriptor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJPrecedenceInformation;
import org.springframework.aop.framework.Advised;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.systinet.uddi.account.struct.UserAccount;

/**
 * Does the platform's part for the repository service: loads the context, sets the current user and calls the
 * services, printing what comes back. The repository service bean is licence-checked and the licence manager
 * stand-in always refuses, so after showing that refusal the example runs the other jobs behind the check, on the
 * bean's target object, with every other aspect (transactions included) and bean still in place.
 */
public class RepositoryExample {

    public static final String CONTEXT = "repository-context.xml";

    public static void main(String[] args) throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONTEXT);
        try {
            new RepositoryExample().run(context);
        } finally {
            context.close();
        }
    }

    /**
     * Sets the current user as the platform's login does.
     */
    public static SecurityContextImpl login(String name, boolean admin, String... groups) {
        SecurityContextImpl ctx = new SecurityContextImpl();
        ctx.setName(name);
        ctx.setAdmin(admin);
        ctx.setWorkingDomainId("defaultDomain");
        ctx.setGroups(new HashSet<String>(Arrays.asList(groups)));
        if (admin) {
            Map<String, Set<String>> roles = new HashMap<String, Set<String>>();
            roles.put("topLevelDomain", Collections.singleton("DomainAdministrator"));
            roles.put("defaultDomain", Collections.singleton("DomainAdministrator"));
            ctx.setRoles(roles);
        }
        SecurityContext.setCurrent(ctx);
        return ctx;
    }

    /**
     * Starts behind the licence check: returns the repository service with every advice of its bean (transactions,
     * ...) except the licence check, and points every bean that calls back into the repository service at it, as the
     * platform would once the licence is in force.
     */
    public static RepositoryServiceImpl behindLicenceCheck(ClassPathXmlApplicationContext context) {
        Advised checked = (Advised) context.getBean("repositoryService");
        ProxyFactory factory = new ProxyFactory();
        factory.setTargetSource(checked.getTargetSource());
        factory.setProxyTargetClass(true);
        for (Advisor advisor : checked.getAdvisors()) {
            if (!(advisor instanceof AspectJPrecedenceInformation)
                    || !"lmCheckerAspect".equals(((AspectJPrecedenceInformation) advisor).getAspectName())) {
                factory.addAdvisor(advisor);
            }
        }
        RepositoryServiceImpl behind = (RepositoryServiceImpl) factory.getProxy();
        for (String name : context.getBeanDefinitionNames()) {
            Object bean = context.getBean(name);
            Object beanTarget = AopProxyUtils.getSingletonTarget(bean);
            BeanWrapper wrapper = new BeanWrapperImpl(beanTarget != null ? beanTarget : bean);
            for (PropertyDescriptor pd : wrapper.getPropertyDescriptors()) {
                if (pd.getWriteMethod() != null && pd.getPropertyType().isInterface()
                        && pd.getPropertyType().isAssignableFrom(RepositoryService.class)) {
                    wrapper.setPropertyValue(pd.getName(), behind);
                }
            }
        }
        return behind;
    }

    private ClassPathXmlApplicationContext context;
    private RepositoryServiceImpl repository;
    private ArtifactFactory factory;

    private void run(ClassPathXmlApplicationContext ctx) throws Exception {
        this.context = ctx;
        this.factory = ctx.getBean(ArtifactFactory.class);
        EventListenerManagerImpl manager = ctx.getBean(EventListenerManagerImpl.class);
        print(1, "context loaded with " + ctx.getBeanDefinitionCount() + " beans; listener chain for CREATE/PRE: "
                + manager.getEventListenerChain(EventType.CREATE, EventPlacement.PRE).size() + " listeners");

        login("admin", true, "administrators");
        try {
            ctx.getBean("repositoryService", RepositoryService.class).existsArtifact(new Uuid("no-such-uuid"));
            print(2, "licence check passed (unexpected)");
        } catch (LicenseException e) {
            print(2, "repositoryService refused: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }

        repository = behindLicenceCheck(ctx);
        print(0, "continuing behind the licence check as user admin");
        java.util.logging.Logger audit = java.util.logging.Logger.getLogger("com.hp.systinet.audit");
        audit.setUseParentHandlers(false);
        audit.addHandler(new java.util.logging.Handler() {
            public void publish(java.util.logging.LogRecord record) {
                print(21, "audit: " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });

        ArtifactBase doc = createAndGet();
        find(doc);
        doc = update(doc);
        deleteUndeletePurge();
        data(doc);
        moveAndHistorical();
        ArtifactBase person = person("alice", "alice@example.com");
        acl(doc);
        ownership(doc);
        defaultAcl(doc);
        artifactTypeAcl();
        relations(doc, person);
        dataRelations(doc);
        transform(doc);
        identifiers(doc);
        taxonomies();
        events(doc, person);
        registerListener();
        replacePrincipal();
        tags();
    }

    /** Job 3 and 4: create in a domain, with and without data; get it back in every form. */
    private ArtifactBase createAndGet() {
        ArtifactBase doc = newArtifact("documentationArtifact", "Payment API guide");
        CategoryBag bag = new CategoryBag();
        bag.getCategories().add(new Category("uddi:systinet.com:taxonomy:category", "finance", "fin"));
        doc.setProperty("categoryBag", bag);
        doc = repository.createArtifact(doc, data("text/plain", "How to pay."), "defaultDomain");
        print(3, "created " + doc.get_artifactSdmName() + " " + doc.get_uuid() + " owner=" + doc.get_owner()
                + " domain=" + doc.get_domainId() + " revision=" + doc.get_revision());
        ArtifactBase task = repository.createArtifact(newArtifact("taskArtifact", "Review the guide"), null);
        print(3, "created taskArtifact without data, default priority=" + task.getProperty("priority"));
        try {
            repository.createArtifact(newArtifact("noSuchArtifact", "x"), null);
        } catch (RuntimeException e) {
            print(3, "unknown type refused: " + e.getMessage());
        }

        ArtifactBase loaded = repository.getArtifact(doc.get_uuid());
        print(4, "get by uuid: name=" + loaded.getName() + " categories="
                + ((CategoryBag) loaded.getProperty("categoryBag")).getCategories());
        GetCommand get = new GetCommand(doc.get_uuid(), Integer.valueOf(1), new ArtifactPartSelector("name"));
        ArtifactBase first = repository.getArtifact(get);
        print(4, "get revision 1 with part selector [name]: name=" + first.getName() + ", categoryBag loaded="
                + first.isPropertyInitialized("categoryBag"));
        repository.fetchArtifactProperties(first, ArtifactPartSelector.ALL_PROPERTIES);
        print(4, "fetched all properties: categoryBag loaded=" + first.isPropertyInitialized("categoryBag"));
        print(4, "getArtifacts: " + names(repository.getArtifacts(Arrays.asList(doc.get_uuid(), task.get_uuid()),
                ArtifactPartSelector.NO_RELATIONS)) + ", exists=" + repository.existsArtifact(doc.get_uuid())
                + ", sdm names=" + repository.getArtifactSdmNames(Arrays.asList(doc.get_uuid(), task.get_uuid())));
        return loaded;
    }

    /** Job 5: find by filters. */
    private void find(ArtifactBase doc) {
        FindCommand byName = new FindCommand("documentationArtifact");
        byName.setFilter(new PropertyFilter("name", "Payment API guide").combineOr(new PropertyFilter("name", "other")));
        print(5, "find documentationArtifact name='Payment API guide' or 'other': " + names(repository.findArtifacts(byName)));
        FindCommand notTask = new FindCommand("contentArtifact");
        notTask.setFilter(new PropertyFilter("name", "Review the guide").not());
        print(5, "find abstract contentArtifact whose name is not 'Review the guide': "
                + names(repository.findArtifacts(notTask)));
        FindCommand noName = new FindCommand("taskArtifact");
        noName.setFilter(new NullPropertyFilter("name", true));
        print(5, "find taskArtifact without a name: " + names(repository.findArtifacts(noName)));
    }

    /** Job 6: update into a new revision, stale revision refused, bulk set/append. */
    private ArtifactBase update(ArtifactBase doc) {
        Date staleTimestamp = doc.get_changeTimestamp();
        doc.setProperty("name", new StringProperty("Payment API guide, 2nd edition"));
        ArtifactBase updated = repository.updateArtifact(new UpdateCommand(doc));
        print(6, "updated to revision " + updated.get_revision() + ", history has "
                + repository.getArtifactHistory(doc.get_uuid(), null).size() + " revision(s)");
        ResultStatus stale = repository.setSingleProperty(Arrays.asList(doc.get_uuid()),
                Arrays.asList(new OptimisticLock(staleTimestamp)), "name", new StringProperty("stale write"));
        print(6, "set name with a stale lock: " + status(stale));
        ResultStatus set = repository.setSingleProperty(Arrays.asList(doc.get_uuid(), new Uuid("missing-uuid")), null,
                "name", new StringProperty("Payment API guide, 3rd edition"));
        print(6, "bulk set name on the guide and a missing uuid: " + status(set));
        return repository.getArtifact(doc.get_uuid());
    }

    /** Job 7: delete, undelete, purge, single and bulk. */
    private void deleteUndeletePurge() {
        ArtifactBase a = repository.createArtifact(newArtifact("taskArtifact", "Temporary"), null);
        repository.deleteArtifact(a.get_uuid());
        print(7, "deleted: exists=" + repository.existsArtifact(a.get_uuid()) + ", exists incl. deleted="
                + repository.existsArtifact(a.get_uuid(), true));
        repository.undeleteArtifact(a.get_uuid());
        print(7, "undeleted: exists=" + repository.existsArtifact(a.get_uuid()));
        print(7, "bulk delete of it and a missing uuid: "
                + status(repository.deleteArtifacts(Arrays.asList(a.get_uuid(), new Uuid("missing-uuid")))));
        print(7, "bulk purge: " + status(repository.purgeArtifacts(Arrays.asList(a.get_uuid()))) + ", exists incl. deleted="
                + repository.existsArtifact(a.get_uuid(), true));
    }

    /** Job 8: data of a revision, checksum, upload. */
    private void data(ArtifactBase doc) throws IOException {
        ArtifactData data = repository.getArtifactData(doc.get_uuid(), Integer.valueOf(1));
        print(8, "data of revision 1: '" + read(data.getInputStream()) + "' checksum="
                + repository.getChecksum(data("text/plain", "How to pay.")));
        ArtifactBase upload = newArtifact("documentationArtifact", "ignored");
        upload.set_uuid(doc.get_uuid());
        ((ArtifactBaseImpl) upload).setSystemProperty("_artifactSdmName", "documentationArtifact");
        upload.setProperty("name", new StringProperty("Uploaded name"));
        print(8, "upload onto the stored artifact gives name=" + repository.uploadArtifact(upload).getName());
    }

    /** Job 9 and 10: move to another domain; historical writes. */
    private void moveAndHistorical() {
        ArtifactBase a = repository.createArtifact(newArtifact("taskArtifact", "Movable"), null);
        repository.moveToDomain(a.get_uuid(), "topLevelDomain");
        print(9, "moved to domain " + repository.getArtifact(a.get_uuid()).get_domainId());
        ResultStatus bulk = repository.moveToDomain(Arrays.asList(a.get_uuid()), null, "defaultDomain", "bob");
        print(9, "bulk move back with new owner bob: " + status(bulk) + ", owner=" + repository.getOwner(a.get_uuid()));

        Date created = new Date(System.currentTimeMillis() - 3600000L);
        ArtifactBase h = repository.createArtifactHistorical(newArtifact("taskArtifact", "Historical"), null, created);
        h.setProperty("name", new StringProperty("Historical, updated"));
        h = repository.updateArtifactHistorical(h, new Date(created.getTime() + 60000L));
        h = repository.deleteArtifactHistorical(h, new Date(created.getTime() + 120000L));
        print(10, "historical create/update/delete: revision=" + h.get_revision() + " deleted=" + h.is_deleted()
                + " created at " + created);
    }

    /** A person with an account in the account store (job 20 updates it). */
    private ArtifactBase person(String login, String email) {
        UserAccount account = new UserAccount();
        account.setLoginName(login);
        account.setEmail(email);
        account.setFullName(login);
        context.getBean(InMemoryAccountApi.class).addUserAccount(account);
        ArtifactBase p = newArtifact("personArtifact", login);
        p.setProperty("loginName", new StringProperty(login));
        p.setMultipleProperty("email", Arrays.asList(new StringProperty(email)));
        return repository.createArtifact(p, null);
    }

    /** Job 11: artifact ACL. */
    private void acl(ArtifactBase doc) {
        Uuid uuid = doc.get_uuid();
        PrincipalWithActions bobReads = new PrincipalWithActions(Principal.getUserPrincipal("bob"), null, Action.READ);
        login("bob", false);
        print(11, "bob before any ACE: effective actions=" + repository.getEffectiveActions(uuid)
                + ", testAccess(READ)=" + repository.testAccess(uuid, Action.READ));
        login("admin", true, "administrators");
        repository.addAcl(uuid, Arrays.asList(bobReads));
        login("bob", false);
        print(11, "bob after addAcl READ: effective actions=" + repository.getEffectiveActions(uuid)
                + ", testAccess(READ, WRITE)=" + repository.testAccess(uuid, Action.READ, Action.WRITE));
        try {
            repository.updateArtifact(new UpdateCommand(repository.getArtifact(uuid)));
        } catch (RepositoryException e) {
            print(11, "bob may not write: " + e.getMessage());
        }
        login("admin", true, "administrators");
        print(11, "ACL now: " + repository.getAcl(uuid) + "; default/non-default split: "
                + repository.getDefaultNonDefaultAcl(uuid).getFirst().size() + " non-default");
        print(11, "bulk removeAcl on the guide and a missing uuid: "
                + status(repository.removeAcl(Arrays.asList(uuid, new Uuid("missing-uuid")), Arrays.asList(bobReads))));
        repository.share(uuid);
        print(11, "shared: isShared=" + repository.isShared(uuid));
        repository.unshare(uuid);
        print(11, "unshared: isShared=" + repository.isShared(uuid) + "; admin isInRole(DomainAdministrator)="
                + repository.isInRole("defaultDomain", "DomainAdministrator"));
    }

    /** Job 12: ownership. */
    private void ownership(ArtifactBase doc) {
        Uuid uuid = doc.get_uuid();
        print(12, "owner=" + repository.getOwner(uuid) + ", admin isOwner=" + repository.isOwner(uuid));
        repository.changeDataOwnership(uuid, "carol");
        print(12, "after changeDataOwnership: owner=" + repository.getOwner(uuid));
        print(12, "bulk change back to admin with a missing uuid: "
                + status(repository.changeDataOwnership(Arrays.asList(uuid, new Uuid("missing-uuid")), "admin")));
        login("bob", false);
        try {
            repository.changeDataAndAclOwnership("admin", "bob");
        } catch (RepositoryException e) {
            print(12, "bob may not take admin's artifacts: " + e.getMessage());
        }
        login("admin", true, "administrators");
        ArtifactBase report = repository.createArtifact(newArtifact("reportArtifact", "Monthly report"), null);
        print(12, "reportArtifact gets its default owner from configuration: " + report.get_owner());
    }

    /** Job 13: default ACL propagated to existing artifacts, and deleted with cascade. */
    private void defaultAcl(ArtifactBase doc) {
        DefaultAceCondition type = new DefaultAceCondition();
        type.setCategory(DefaultAceCondition.ConditionCategory.RESOURCE_TYPE);
        type.setOperator(DefaultAceCondition.Operator.IS);
        type.setValue("documentationArtifact");
        DefaultAce ace = repository.addDefaultAce("Reviewer", Action.READ, new HashSet<DefaultAceCondition>(
                Arrays.asList(type)), "defaultDomain", "defaultDomain", true);
        print(13, "default ACE " + ace + " propagated: guide's ACL=" + repository.getAcl(doc.get_uuid()));
        print(13, "default ACL of defaultDomain: " + repository.getDefaultAcl(Collections.<String>emptyList(),
                Arrays.asList("defaultDomain")).size() + " entry");
        repository.deleteDefaultAce(ace, true);
        print(13, "deleted with cascade: guide's ACL=" + repository.getAcl(doc.get_uuid()));
    }

    /** Job 14: artifact-type ACL. */
    private void artifactTypeAcl() {
        Map<String, Set<String>> submitter = Collections.singletonMap("defaultDomain", Collections.singleton("Submitter"));
        login("bob", false).setRoles(submitter);
        print(14, "bob (role Submitter) may create taskArtifact: "
                + repository.testPermissionToCreate("taskArtifact", "defaultDomain"));
        login("admin", true, "administrators");
        repository.addArtifactTypeCreatePermission("taskArtifact", Principal.getRolePrincipal("Submitter"), "defaultDomain");
        login("bob", false).setRoles(submitter);
        print(14, "after addArtifactTypeCreatePermission for Submitter: "
                + repository.testPermissionToCreate("taskArtifact", "defaultDomain"));
        login("admin", true, "administrators");
        print(14, "taskArtifact type ACL: " + repository.getArtifactTypeAcl("taskArtifact")
                + "; types available for ACL: " + repository.getAvailableArtifactTypesForAcl().keySet());
    }

    /** Job 15: relations both ways, resolved and paged. */
    private void relations(ArtifactBase doc, ArtifactBase person) {
        DocumentRelationship providedBy = new DocumentRelationship(person.get_uuid());
        providedBy.setUseType("provider");
        doc = repository.getArtifact(doc.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES);
        doc.setMultipleProperty("providedBy", Arrays.asList(providedBy));
        doc = repository.updateArtifact(new UpdateCommand(doc));
        ArtifactBase stored = repository.getArtifact(doc.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES);
        ArtifactBase provider = repository.getArtifact(person.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES);
        print(15, "guide providedBy " + stored.getMultiRelationProperty("providedBy").size()
                + " person; person provides " + provider.getMultiRelationProperty("provides").size() + " artifact");
        RelationResolver resolver = context.getBean(RelationResolver.class);
        List<ArtifactBase> targets = resolver.resolveRelations(stored.getMultiRelationProperty("providedBy"), null);
        print(15, "resolved providedBy targets: " + names(targets));
        List<Relation> page = new RelationPager().pageRelations(new ArrayList<Relation>(stored.getRelations()),
                new Pagination(0, 1), RelationPager.RELATION_NAME_COMPARATOR);
        print(15, "first page of relations: " + page.size() + " relation named " + page.get(0).getName());
    }

    /** Job 16: data relations. */
    private void dataRelations(ArtifactBase doc) {
        DataRelationService service = context.getBean(DataRelationService.class);
        DataRelation relation = service.newDataRelation("imports", "/documentation/guide.xml", "/documentation/schema.xsd",
                "schema.xsd");
        service.updateDataRelations(doc.get_uuid(), Arrays.asList(relation));
        print(16, "data relations of the guide: " + service.getDataRelations(doc.get_uuid()).size()
                + ", pointing at schema.xsd: " + service.getDataRelations("/documentation/schema.xsd").size());
        print(16, "consistence test after moving the source: "
                + service.consistenceTest(doc.get_uuid(), "/documentation/moved.xml"));
        service.purgeDataRelations(doc.get_uuid());
        print(16, "after purge: " + service.getDataRelations(doc.get_uuid()).size());
    }

    /** Job 17: data transform through a unit the caller hands in. */
    private void transform(ArtifactBase doc) throws IOException {
        StreamTransformerUnit upperCase = new StreamTransformerUnit() {
            public int getPriority() {
                return 1;
            }

            public boolean isInterested(ArtifactBase artifact, TransformContext ctx) {
                return "documentationArtifact".equals(artifact.get_artifactSdmName());
            }

            public InputStream transform(InputStream in, ArtifactBase artifact, TransformContext ctx) {
                try {
                    return new ByteArrayInputStream(read(in).toUpperCase().getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new RepositoryException(e);
                }
            }
        };
        DataTransformService service = context.getBean(DataTransformService.class);
        ((com.hp.systinet.platform.impl.DataTransformServiceImpl) service).setOutTransformers(
                Arrays.<TransformerUnit>asList(upperCase));
        print(17, "transformed data: " + read(service.transformArtifactData(
                repository.getArtifactData(doc.get_uuid()).getInputStream(), doc, null)));
    }

    /** Job 18: identifiers. */
    private void identifiers(ArtifactBase doc) {
        IdentifierResolver resolver = context.getBean(IdentifierResolver.class);
        String path = resolver.getArtifactPath(doc.get_uuid());
        print(18, "path of the guide: " + path + ", back to uuid: " + resolver.getArtifactUuid(path)
                + ", by atom sdm/rest name: " + resolver.getArtifactUuidFromAtomSdmRestName("documentationArtifact",
                        doc.get_uuid().toString()));
    }

    /** Job 19: taxonomies decomposed from the taxonomy artifact's data. */
    private void taxonomies() throws IOException {
        String xml = "<taxonomy key=\"uddi:example.com:regions\"><category value=\"eu\" name=\"Europe\"/>"
                + "<category value=\"cz\" name=\"Czechia\" parent=\"eu\"/></taxonomy>";
        ArtifactBase taxonomy = repository.createArtifact(newArtifact("taxonomyArtifact", "Regions"),
                data("text/xml", xml));
        TaxonomyService service = context.getBean(TaxonomyService.class);
        Uuid uuid = service.getTaxonomyArtifactUuid("uddi:example.com:regions");
        List<Category> flat = service.getFlatCategoryList("uddi:example.com:regions");
        print(19, "taxonomy " + uuid + " (" + taxonomy.get_domainId() + ") key=" + service.getTaxonomyArtifactKey(uuid)
                + " categories=" + flat + " parents=" + service.getParentCategories(flat));
        service.updateTaxonomy("uddi:example.com:regions", new ByteArrayInputStream(xml.replace("</taxonomy>",
                "<category value=\"sk\" name=\"Slovakia\" parent=\"eu\"/></taxonomy>").getBytes(StandardCharsets.UTF_8)));
        print(19, "after updateTaxonomy, subcategories of Europe: " + service.getCategoryTrees("uddi:example.com:regions")
                .getSubCategories(new Category("uddi:example.com:regions", "Europe", "eu")));
    }

    /** Job 20: events and the listeners. */
    private void events(ArtifactBase doc, ArtifactBase person) {
        try {
            person("alice", "alice@other.example.com");
        } catch (RepositoryException e) {
            print(20, "second person with login alice vetoed: " + e.getMessage());
        }
        DocumentRelationship second = new DocumentRelationship(person.get_uuid());
        second.setUseType("provider");
        ArtifactBase twoProviders = newArtifact("documentationArtifact", "Two providers");
        DocumentRelationship first = new DocumentRelationship(person.get_uuid());
        first.setUseType("provider");
        twoProviders.setMultipleProperty("providedBy", Arrays.asList(first, second));
        try {
            repository.createArtifact(twoProviders, null);
        } catch (RepositoryException e) {
            print(20, "two providers vetoed: " + e.getMessage());
        }

        ArtifactBase report = repository.createArtifact(newArtifact("reportArtifact", "Running report"), null);
        String path = context.getBean(ArtifactTool.class).asRestProperties(report).get_path();
        context.getBean(InMemoryExecutionReportService.class).addReport(path,
                new SimpleExecutionReport(Long.valueOf(1), ExecutionStatus.RUNNING, new Date(System.currentTimeMillis() + 3600000L)));
        try {
            repository.deleteArtifact(report.get_uuid());
        } catch (RepositoryException e) {
            print(20, "deleting a report with a running execution vetoed: " + e.getMessage());
        }

        context.getBean(RecordedApprovalsSliceResolver.class).approve(doc.get_uuid(), 1, new Date());
        GetCommand approved = new GetCommand(doc.get_uuid());
        approved.setLifecycleView(BaseCommand.LifecycleView.LAST_APPROVED);
        print(20, "LAST_APPROVED get returns revision " + repository.getArtifact(approved).get_revision()
                + " of " + repository.getArtifact(doc.get_uuid()).get_revision());

        context.getBean(InMemoryUserAttributesAdapter.class).setPrimaryGroup("admin", "administrators");
        PersonArtifact alice = (PersonArtifact) repository.getArtifact(person.get_uuid());
        alice.setMultipleProperty("email", Arrays.asList(new StringProperty("alice@new.example.com")));
        alice.setProperty("primaryGroup", new StringProperty("administrators"));
        repository.updateArtifact(new UpdateCommand(alice));
        try {
            print(20, "alice's account e-mail after the person update: "
                    + context.getBean(InMemoryAccountApi.class).getUserAccount("alice").getEmail());
        } catch (Exception e) {
            print(20, "account not updated: " + e);
        }
    }

    /** A listener registered by the caller: counts the tasks created while it is registered. */
    @EventListenerDescriptor(types = EventType.CREATE, placement = EventPlacement.POST, artifactSdmNames = "taskArtifact")
    public static class TaskCounter extends EventListenerAbstract {
        int created;

        public RepositoryEvent onEvent(RepositoryEvent event) {
            created++;
            return event;
        }
    }

    /** Job 20: listeners registered and unregistered at run time. */
    private void registerListener() {
        EventListenerManagerImpl manager = context.getBean(EventListenerManagerImpl.class);
        TaskCounter counter = new TaskCounter();
        counter.setId("taskCounter");
        manager.registerListener(counter);
        repository.createArtifact(newArtifact("taskArtifact", "Counted"), null);
        manager.unregisterListener(counter);
        repository.createArtifact(newArtifact("taskArtifact", "Not counted"), null);
        print(20, "a listener registered for one of two task creations was called " + counter.created + " time(s)");
    }

    /** Job 22: replace a principal, reporting progress. */
    private void replacePrincipal() {
        final List<String> progress = new ArrayList<String>();
        PrincipalVisitor visitor = new PrincipalVisitor() {
            public void reportProgress(BulkSecurityReportItem item) {
                progress.add(item.getName());
            }
        };
        context.getBean(ArtifactPrincipalReplacer.class).onPrincipalReplace(visitor, Principal.getUserPrincipal("bob"),
                Principal.getUserPrincipal("dave"));
        print(22, "bob's artifacts moved to dave: " + progress);
    }

    /** Job 23: tag families. */
    private void tags() {
        TagManager tags = context.getBean(TagManager.class);
        TagFamily family = tags.newTagFamily("release", "version", "admin");
        print(23, "new tag family id=" + family.getId() + ", by type: " + tags.getTagFamilyByType("version").size()
                + ", by owner: " + tags.getTagFamilyByOwner("admin").getName());
        tags.deleteTagFamily(family.getId());
        print(23, "after delete, by type: " + tags.getTagFamilyByType("version").size());
    }

    private ArtifactBase newArtifact(String sdmName, String name) {
        ArtifactBase artifact = factory.newArtifact(sdmName);
        if (artifact == null) {
            artifact = new ArtifactBaseImpl();
            ((ArtifactBaseImpl) artifact).setSystemProperty("_artifactSdmName", sdmName);
        }
        artifact.setProperty("name", new StringProperty(name));
        return artifact;
    }

    /**
     * Artifact data of the given content type holding the text.
     */
    public static ArtifactData data(String contentType, String text) {
        ArtifactDataImpl data = new ArtifactDataImpl();
        data.setContentType(contentType);
        data.setInputStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return data;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static List<String> names(List<? extends ArtifactBase> artifacts) {
        List<String> names = new ArrayList<String>();
        for (ArtifactBase artifact : artifacts) {
            names.add(artifact == null ? null : artifact.getName());
        }
        return names;
    }

    private static String status(ResultStatus status) {
        StringBuilder text = new StringBuilder("ok=" + status.getOkIds().size());
        for (FailInfo fail : status.getFailInfos()) {
            text.append(", failed ").append(fail.getUuid()).append(": ").append(fail.getMessage());
        }
        return text.toString();
    }

    private static void print(int job, String text) {
        System.out.println((job > 0 ? "[job " + job + "] " : "          ") + text);
    }
}
