package com.hp.systinet.platform.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.platform.RepositoryTestBase;
import com.hp.systinet.platform.domain.TagFamily;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.l10n.L10nRepositoryPersistence;
import com.hp.systinet.platform.tagging.TagManager;
import com.hp.systinet.platform.util.RelationPager;
import com.hp.systinet.repository.DataRelationService;
import com.hp.systinet.repository.IdentifierResolver;
import com.hp.systinet.repository.RelationResolver;
import com.hp.systinet.repository.TaxonomyService;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.exceptions.EventVetoException;
import com.hp.systinet.repository.exceptions.RelationDuplicityException;
import com.hp.systinet.repository.exceptions.RelationDuplicityInfo;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.DocumentRelationship;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.structures.CategoryTrees;
import com.hp.systinet.repository.structures.DataRelation;
import com.hp.systinet.repository.structures.TransformContext;
import com.hp.systinet.repository.transformer.StreamTransformerUnit;
import com.hp.systinet.repository.transformer.TransformerUnit;
import com.hp.systinet.repository.transformer.XmlTransformerUnit;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.junit.jupiter.api.Test;

/**
 * Relations (job 15), data relations (16), data transform (17), identifier resolution (18), taxonomies (19) and tag
 * families (23), run behind the licence check on the beans of the repository context.
 */
public class RelationsAndServicesTest extends RepositoryTestBase {

    /**
     * All categories share this taxonomy key, so the Category constants compare equal to those the
     * service returns.
     */
    private static final String REGIONS = "uddi:example.com:test:regions";
    private static final Category EUROPE = new Category(REGIONS, "Europe", "eu");
    private static final Category CZECHIA = new Category(REGIONS, "Czechia", "cz");
    private static final Category SLOVAKIA = new Category(REGIONS, "Slovakia", "sk");
    /**
     * Europe is the only root and Czechia its child; Slovakia is added only by the update in the
     * taxonomy test.
     */
    private static final String REGIONS_XML = "<taxonomy key=\"" + REGIONS + "\">"
            + "<category value=\"eu\" name=\"Europe\"/>"
            + "<category value=\"cz\" name=\"Czechia\" parent=\"eu\"/></taxonomy>";

    // ---- job 15: relations

    @Test
    public void relationStoredAndLoadedBothWaysAndResolved() {
        ArtifactBase alice = person("Alice Relation");
        ArtifactBase guide = documentation("Relation guide", providedBy(alice, "provider"));

        List<Relation> outgoing = relations(guide, "providedBy");
        assertEquals(1, outgoing.size());
        assertFalse(outgoing.get(0).isIncoming());
        assertEquals(alice.get_uuid(), outgoing.get(0).getTargetId());
        assertEquals("provider", outgoing.get(0).getUseType());
        assertEquals("personArtifact", outgoing.get(0).getTargetSdmName());
        List<Relation> incoming = relations(alice, "provides");
        assertEquals(1, incoming.size());
        assertTrue(incoming.get(0).isIncoming());
        assertEquals(guide.get_uuid(), incoming.get(0).getSourceId());

        RelationResolver resolver = bean(RelationResolver.class);
        // Resolving the outgoing relation yields its target artifact.
        assertEquals(alice.get_uuid(), resolver.resolveRelations(outgoing, null).get(0).get_uuid());
        assertEquals("Relation guide", resolver.resolveRelation(incoming.get(0), null).getName());
        assertEquals("Relation guide", incoming.get(0).getSourceArtifact().getName());
        ArtifactBase stored = repository.getArtifact(guide.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES);
        // Resolving the named relation properties returns the list of artifacts passed in.
        assertEquals(Arrays.asList(stored), resolver.resolveSpecificRelations(Arrays.asList(stored),
                Collections.singleton("providedBy"), null));
        assertEquals("Alice Relation",
                stored.getMultiRelationProperty("providedBy").get(0).getTargetArtifact().getName());
    }

    @Test
    public void relationRemovedByUpdateStaysInEarlierRevision() {
        ArtifactBase bob = person("Bob Relation");
        // Created a minute in the past, with the update one second later, so both revisions lie in
        // the past in the right order.
        Date created = new Date(System.currentTimeMillis() - 60000L);
        ArtifactBase guide = newArtifact("documentationArtifact", "Revised guide");
        guide.setMultipleProperty("providedBy", Arrays.asList(providedBy(bob, "provider")));
        guide = repository.createArtifactHistorical(guide, null, created);
        ArtifactBase current = repository.getArtifact(guide.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES);
        current.setMultipleProperty("providedBy", new ArrayList<Relation>());
        repository.updateArtifactHistorical(current, new Date(created.getTime() + 1000L));

        assertTrue(relations(guide, "providedBy").isEmpty());
        assertTrue(relations(bob, "provides").isEmpty());
        // Revision 1 is the historical creation and still carries the relation the update removed.
        ArtifactBase first = repository.getArtifact(new GetCommand(guide.get_uuid(), Integer.valueOf(1),
                ArtifactPartSelector.ALL_PROPERTIES));
        assertEquals(1, first.getMultiRelationProperty("providedBy").size());
        assertEquals(bob.get_uuid(), first.getMultiRelationProperty("providedBy").get(0).getTargetId());
    }

    @Test
    public void relationsRedirectedAndDanglingTargetsAdopted() {
        final ArtifactBase carol = person("Carol Relation");
        final ArtifactBase dave = person("Dave Relation");
        ArtifactBase guide = documentation("Redirected guide", providedBy(carol, "provider"));
        repository.redirectRelations(carol.get_uuid(), dave.get_uuid());
        assertEquals(dave.get_uuid(), relations(guide, "providedBy").get(0).getTargetId());
        assertEquals(guide.get_uuid(), relations(dave, "provides").get(0).getSourceId());
        assertTrue(relations(carol, "provides").isEmpty());

        // a relation to an artifact not created yet is taken over by the artifact created under that uuid
        Uuid future = new Uuid("future-provider-uuid");
        ArtifactBase early = documentation("Early guide", new DocumentRelationship(future));
        final ArtifactBase erin = newArtifact("personArtifact", "Erin Relation");
        erin.set_uuid(future);
        repository.createArtifact(erin, null);
        assertEquals(early.get_uuid(), relations(erin, "provides").get(0).getSourceId());
        assertEquals("personArtifact", relations(early, "providedBy").get(0).getTargetSdmName());

        // relations cannot be redirected to a type without the incoming relationship
        ArtifactBase task = repository.createArtifact(newArtifact("taskArtifact", "No provider"), null);
        RepositoryException wrongType = assertThrows(RepositoryException.class,
                () -> repository.redirectRelations(dave.get_uuid(), task.get_uuid()));
        assertEquals(new L10nRepository("wrong_type_of_incoming_relation").arg("taskArtifact").arg("providedBy")
                .getString(), wrongType.getMessage());
        // The failed redirect left the relation on its earlier target.
        assertEquals(dave.get_uuid(), relations(guide, "providedBy").get(0).getTargetId());
    }

    @Test
    public void relationDuplicityRefused() {
        ArtifactBase frank = person("Frank Relation");
        // The same relation given twice is stored once.
        ArtifactBase twice = documentation("Consumed twice", providedBy(frank, "consumer"),
                providedBy(frank, "consumer"));
        assertEquals(1, relations(twice, "providedBy").size());

        // two providers are vetoed before anything is stored
        ArtifactBase twoProviders = newArtifact("documentationArtifact", "Two providers");
        twoProviders.setMultipleProperty("providedBy", Arrays.<Relation>asList(providedBy(frank, "provider"),
                providedBy(person("Gina Relation"), "provider")));
        EventVetoException veto = assertThrows(EventVetoException.class,
                () -> repository.createArtifact(twoProviders, null));
        assertEquals(new L10nRepository("provider_duplicity").arg(twoProviders.get_uuid()).getString(),
                veto.getMessage());
        // The veto leaves no artifact behind.
        assertFalse(repository.existsArtifact(twoProviders.get_uuid(), true));
        // Frank still has only the relation from "Consumed twice", so the vetoed artifact stored
        // no relation either.
        assertEquals(1, relations(frank, "provides").size());

        // the store takes a missing and an empty use type alike: the same relation stored again is refused
        ArtifactBase plain = documentation("Plain relation", providedBy(frank, null));
        ArtifactBase update = repository.getArtifact(plain.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES);
        update.setMultipleProperty("providedBy", Arrays.<Relation>asList(providedBy(frank, "")));
        RelationDuplicityException duplicity = assertThrows(RelationDuplicityException.class,
                () -> repository.updateArtifact(new UpdateCommand(update)));
        assertEquals(new L10nRepositoryPersistence("relation_already_stored").arg("providedBy").arg(plain.get_uuid())
                .arg(frank.get_uuid()).getString(), duplicity.getMessage());
        RelationDuplicityInfo info = duplicity.getRelationDuplicityInfos().get(0);
        assertEquals(frank.get_uuid(), info.getTargetUuid());
        // Reports the source that already holds the relation to that target.
        assertEquals(Collections.singleton(plain.get_uuid()), info.getSourceUuids());
        // The refused update keeps the one stored relation.
        assertEquals(1, relations(plain, "providedBy").size());
    }

    @Test
    public void relationPagerOrdersByRelationNameThenArtifactName() {
        ArtifactBase hugo = person("Hugo Relation");
        ArtifactBase pagerC = documentation("Pager C", providedBy(hugo, "provider"));
        documentation("Pager A", providedBy(hugo, "provider"));
        documentation("Pager B", providedBy(hugo, "provider"));
        List<Relation> all = new ArrayList<Relation>(relations(hugo, "provides"));
        all.addAll(relations(pagerC, "providedBy"));
        // Resolves the artifacts at both ends, whose names describe reads.
        bean(RelationResolver.class).resolveRelations(all, null);

        RelationPager pager = new RelationPager();
        RelationPager.RelationComparator order = RelationPager.RELATION_NAME_ARTIFACT_NAME_COMPARATOR;
        // Four relations are paged: three incoming "provides" and one outgoing "providedBy".
        // "providedBy" sorts before "provides" because 'd' precedes 's'. Ties are ordered by the
        // name of the artifact at the other end, so index 3 holds Pager C.
        assertEquals(Arrays.asList("providedBy Hugo Relation", "provides Pager A", "provides Pager B"),
                describe(pager.pageRelations(all, new Pagination(0, 3), order)));
        assertEquals(Arrays.asList("provides Pager C"),
                describe(pager.pageRelations(all, new Pagination(3, 1), order)));
        // the last page may be short, and a page past the end is empty
        assertEquals(Arrays.asList("provides Pager C"),
                describe(pager.pageRelations(all, new Pagination(3, 3), order)));
        // Offset 5 lies past the last index, 3, so the page is empty rather than an error.
        assertTrue(pager.pageRelations(all, new Pagination(5, 2), order).isEmpty());
    }

    // ---- job 16: data relations

    @Test
    public void dataRelationsCreatedListedReplacedAndPurged() {
        DataRelationService service = bean(DataRelationService.class);
        Uuid source = documentation("Data relation source").get_uuid();
        service.updateDataRelations(source, Arrays.asList(
                service.newDataRelation("imports", "/documentation/dr.wsdl", "/documentation/dr-a.xsd", "dr-a.xsd"),
                service.newDataRelation("includes", "/documentation/dr.wsdl", "/documentation/dr-b.xsd", "dr-b.xsd")));
        List<DataRelation> bySource = service.getDataRelations(source);
        assertEquals(2, bySource.size());
        assertEquals(source, bySource.get(0).getSourceUuid());
        assertEquals("/documentation/dr.wsdl", bySource.get(1).getSourceLocationPath());
        // Looked up by target location path, not by source.
        assertEquals(1, service.getDataRelations("/documentation/dr-b.xsd").size());

        // An update replaces the whole set for the source, so the relation to dr-b.xsd disappears.
        service.updateDataRelations(source, Arrays.asList(
                service.newDataRelation("imports", "/documentation/dr.wsdl", "/documentation/dr-c.xsd", "dr-c.xsd")));
        assertEquals(1, service.getDataRelations(source).size());
        assertTrue(service.getDataRelations("/documentation/dr-b.xsd").isEmpty());
        assertEquals(source, service.getDataRelations("/documentation/dr-c.xsd").get(0).getSourceUuid());

        service.purgeDataRelations(source);
        assertTrue(service.getDataRelations(source).isEmpty());
        // Purging clears the relations when looked up by target path as well as by source.
        assertTrue(service.getDataRelations("/documentation/dr-c.xsd").isEmpty());
    }

    @Test
    public void dataRelationConsistenceTestAndForeignRelationRefused() {
        DataRelationService service = bean(DataRelationService.class);
        Uuid wsdl = documentation("Consistence wsdl").get_uuid();
        Uuid schema = documentation("Consistence schema").get_uuid();
        service.updateDataRelations(wsdl, Arrays.asList(
                service.newDataRelation("imports", "/documentation/ct.wsdl", "/documentation/ct.xsd", "ct.xsd")));
        service.updateDataRelations(schema, Arrays.asList(
                service.newDataRelation("includes", "/documentation/ct.xsd", "/documentation/ct-common.xsd", "c.xsd")));

        // Of the test's artifacts, only wsdl imports "/documentation/ct.xsd", the path the
        // schema's own relations start from. Checking the schema against another path lists wsdl;
        // against its current path, nobody; for an artifact with no data relations, nobody.
        assertEquals(Arrays.asList(wsdl), service.consistenceTest(schema, "/documentation/ct-moved.xsd"));
        assertTrue(service.consistenceTest(schema, "/documentation/ct.xsd").isEmpty());
        assertTrue(service.consistenceTest(new Uuid("without-data-relations"), "/documentation/x.xsd").isEmpty());

        final DataRelation foreign = service.getDataRelations(wsdl).get(0);
        // The relation carries wsdl as its source, so storing it under schema is refused.
        RepositoryException refused = assertThrows(RepositoryException.class,
                () -> service.updateDataRelations(schema, Arrays.asList(foreign)));
        assertEquals(new L10nRepository("all_rel_must_same_uuid").getString(), refused.getMessage());
        // Neither side's data relations change after the refusal.
        assertEquals(1, service.getDataRelations(schema).size());
        assertEquals(wsdl, service.getDataRelations("/documentation/ct.xsd").get(0).getSourceUuid());
    }

    // ---- job 17: data transform

    @Test
    public void dataTransformedByInterestedUnitsInPriorityOrder() {
        ArtifactBase guide = repository.createArtifact(newArtifact("documentationArtifact", "Transformed guide"),
                data("text/xml", "<doc>pay</doc>"));
        DataTransformServiceImpl service = bean(DataTransformServiceImpl.class);
        // given out of order; the XML unit must run before the stream unit makes the data non-XML
        service.setOutTransformers(units(new Suffix(2, " [signed]", true), new UpperCase(1, false),
                new Suffix(0, " [task]", false)));
        InputStream out = service.transformArtifactData(repository.getArtifactData(guide.get_uuid()).getInputStream(),
                guide, null);
        // The input has no XML declaration, so the expected text also pins the serialised form
        // produced by the XML step.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<doc>PAY</doc> [signed]", read(out));
    }

    @Test
    public void xmlParseProblemSkipsIgnorableUnitAndFailsOtherwise() {
        DataTransformServiceImpl service = bean(DataTransformServiceImpl.class);
        final ArtifactBase guide = newArtifact("documentationArtifact", "Not XML");
        service.setOutTransformers(units(new UpperCase(1, true), new Suffix(2, "!", true)));
        // With an ignorable XML unit, unparsable data skips that unit and still reaches the stream
        // unit, giving "plain text!".
        assertEquals("plain text!", read(service.transformArtifactData(stream("plain text"), guide, null)));

        // The same data with a non-ignorable XML unit must fail with the parse-syntax message
        // instead.
        service.setOutTransformers(units(new UpperCase(1, false), new Suffix(2, "!", true)));
        RepositoryException parse = assertThrows(RepositoryException.class,
                () -> service.transformArtifactData(stream("plain text"), guide, null));
        assertEquals(new L10nRepository("xml.parse.syntax.problem").getString(), parse.getMessage());
    }

    // ---- job 18: identifier resolution

    @Test
    public void identifiersResolvedBothWays() {
        IdentifierResolver resolver = bean(IdentifierResolver.class);
        Uuid guide = documentation("Identified guide").get_uuid();
        Uuid task = repository.createArtifact(newArtifact("taskArtifact", "Identified task"), null).get_uuid();
        String guidePath = resolver.getArtifactPath(guide);
        String taskPath = resolver.getArtifactPath(task);
        // Documentation paths are "/documentation/" followed by the uuid, and task paths use
        // "/tasks/".
        assertEquals("/documentation/" + guide, guidePath);
        assertEquals("/tasks/" + task, taskPath);
        assertEquals(guide, resolver.getArtifactUuid(guidePath));

        Uuid missing = new Uuid("missing-uuid");
        // Bulk lookups keep the input order and length, with null in place of a miss.
        assertEquals(Arrays.asList(guidePath, null, taskPath),
                resolver.getArtifactsPathsByUuid(Arrays.asList(guide, missing, task)));
        List<String> paths = Arrays.asList(guidePath, "/documentation/missing", taskPath);
        assertEquals(Arrays.asList(guide, null, task), resolver.getArtifactsUuidsByPath(paths));
        Map<String, Uuid> map = resolver.getArtifactsUuidsByPathMap(paths);
        assertEquals(guide, map.get(guidePath));
        assertNull(map.get("/documentation/missing"));
        assertEquals(task, map.get(taskPath));

        assertEquals(guide, resolver.getArtifactUuidFromAtomSdmRestName("documentationArtifact", guide.toString()));
        // A name of the wrong artifact type does not resolve, even for an existing uuid.
        assertNull(resolver.getArtifactUuidFromAtomSdmRestName("taskArtifact", guide.toString()));
        // Each pair is {sdm name, uuid}; results follow the pair order.
        assertEquals(Arrays.asList(task, guide), resolver.getArtifactsUuidsByAtomSdmRestName(Arrays.asList(
                new String[] {"taskArtifact", task.toString()},
                new String[] {"documentationArtifact", guide.toString()})));
    }

    // ---- job 19: taxonomies

    @Test
    public void taxonomyDecomposedQueriedUpdatedAndPurged() {
        ArtifactBase taxonomy = repository.createArtifact(newArtifact("taxonomyArtifact", "Regions"),
                data("text/xml", REGIONS_XML));
        TaxonomyService service = bean(TaxonomyService.class);
        assertEquals(taxonomy.get_uuid(), service.getTaxonomyArtifactUuid(REGIONS));
        assertEquals(REGIONS, service.getTaxonomyArtifactKey(taxonomy.get_uuid()));
        // Categories come back in document order: Europe, then Czechia.
        assertEquals(Arrays.asList(EUROPE, CZECHIA), service.getFlatCategoryList(REGIONS));
        final CategoryTrees trees = service.getCategoryTrees(REGIONS);
        assertNull(trees.getParentCategory(EUROPE));
        assertEquals(EUROPE, trees.getParentCategory(CZECHIA));
        assertEquals(Arrays.asList(CZECHIA), trees.getSubCategories(EUROPE));
        // Asking for subcategories of a category absent from the taxonomy throws rather than
        // returning an empty list.
        RepositoryException missing = assertThrows(RepositoryException.class,
                () -> trees.getSubCategories(new Category(REGIONS, "Atlantis", "at")));
        assertEquals(new L10nRepository("missing_category").arg("Atlantis").arg("at").getString(),
                missing.getMessage());
        // parents come aligned with the input: null for a root and for an unknown category
        assertEquals(Arrays.asList(EUROPE, null, null, EUROPE), service.getParentCategories(Arrays.asList(CZECHIA,
                EUROPE, new Category(REGIONS, "Atlantis", "at"), CZECHIA)));

        // The new document replaces the stored one, adding Slovakia under Europe.
        service.updateTaxonomy(REGIONS, stream(REGIONS_XML.replace("</taxonomy>",
                "<category value=\"sk\" name=\"Slovakia\" parent=\"eu\"/></taxonomy>")));
        assertEquals(Arrays.asList(CZECHIA, SLOVAKIA), service.getCategoryTrees(REGIONS).getSubCategories(EUROPE));

        repository.deleteArtifact(taxonomy.get_uuid());
        repository.purgeArtifact(taxonomy.get_uuid());
        // After delete and purge, the key no longer maps to an artifact and has no categories.
        assertNull(service.getTaxonomyArtifactUuid(REGIONS));
        assertTrue(service.getFlatCategoryList(REGIONS).isEmpty());
    }

    // ---- job 23: tag families

    @Test
    public void tagFamiliesCreatedFoundUpdatedAndDeleted() {
        TagManager tags = bean(TagManager.class);
        TagFamily release = tags.newTagFamily("release", "test-version", "tag-owner");
        TagFamily draft = tags.newTagFamily("draft", "test-version");
        assertEquals("release", tags.getTagFamily(release.getId()).getName());
        assertEquals(release.getId(), tags.getTagFamilyByOwner("tag-owner").getId());
        // Families of a type come back in creation order.
        assertEquals(Arrays.asList(release.getId(), draft.getId()), ids(tags.getTagFamilyByType("test-version")));
        assertEquals(Arrays.asList(draft.getId()), ids(tags.getTagFamily("draft", "test-version", null)));

        release.setValue("1.0");
        release.setOwnerId("other-owner");
        tags.updateTagFamily(release);
        assertEquals(Arrays.asList(release.getId()), ids(tags.getTagFamily("release", "test-version", "1.0")));
        assertTrue(tags.getTagFamily("release", "test-version", null).isEmpty());
        // Changing the owner drops the family from lookups by the old owner.
        assertNull(tags.getTagFamilyByOwner("tag-owner"));
        assertEquals("other-owner", tags.getTagFamily(release.getId()).getOwnerId());

        tags.deleteTagFamily(release);
        // Families can be deleted by object or by id.
        tags.deleteTagFamily(draft.getId());
        assertNull(tags.getTagFamily(release.getId()));
        assertTrue(tags.getTagFamilyByType("test-version").isEmpty());
    }

    // ---- helpers

    private static ArtifactBase person(String name) {
        return repository.createArtifact(newArtifact("personArtifact", name), null);
    }

    private static DocumentRelationship providedBy(ArtifactBase target, String useType) {
        DocumentRelationship relation = new DocumentRelationship(target.get_uuid());
        relation.setUseType(useType);
        return relation;
    }

    private static ArtifactBase documentation(String name, Relation... providedBy) {
        ArtifactBase doc = newArtifact("documentationArtifact", name);
        // With no relations the property stays unset instead of being set to an empty list.
        if (providedBy.length > 0) {
            doc.setMultipleProperty("providedBy", Arrays.asList(providedBy));
        }
        return repository.createArtifact(doc, null);
    }

    /**
     * Reloads the artifact, so assertions see what the repository stored rather than the object
     * passed in.
     */
    private static List<Relation> relations(ArtifactBase artifact, String property) {
        return repository.getArtifact(artifact.get_uuid(), ArtifactPartSelector.ALL_PROPERTIES)
                .getMultiRelationProperty(property);
    }

    private static List<String> describe(List<Relation> relations) {
        List<String> texts = new ArrayList<String>();
        for (Relation relation : relations) {
            // For an incoming relation the other end is the source; for an outgoing one, the
            // target.
            ArtifactBase other = relation.isIncoming() ? relation.getSourceArtifact() : relation.getTargetArtifact();
            texts.add(relation.getName() + " " + other.getName());
        }
        return texts;
    }

    private static List<Long> ids(List<TagFamily> families) {
        List<Long> ids = new ArrayList<Long>();
        for (TagFamily family : families) {
            ids.add(Long.valueOf(family.getId()));
        }
        return ids;
    }

    private static List<TransformerUnit> units(TransformerUnit... units) {
        // A modifiable copy, unlike the fixed-size list Arrays.asList returns.
        return new ArrayList<TransformerUnit>(Arrays.asList(units));
    }

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(InputStream in) {
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Unchecked, so callers such as Suffix.transform need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }

    /** A transformer unit of the given priority, interested in documentation only or in everything else. */
    private abstract static class Unit implements TransformerUnit {
        private final int priority;
        private final boolean forDocumentation;

        Unit(int priority, boolean forDocumentation) {
            this.priority = priority;
            this.forDocumentation = forDocumentation;
        }

        public int getPriority() {
            return priority;
        }

        public boolean isInterested(ArtifactBase artifact, TransformContext context) {
            // True only when the flag matches whether the artifact is documentation, so a unit
            // built with false never sees documentation artifacts and a unit built with true sees
            // nothing else.
            return forDocumentation == "documentationArtifact".equals(artifact.get_artifactSdmName());
        }
    }

    /** Appends its suffix to the data. */
    private static class Suffix extends Unit implements StreamTransformerUnit {
        private final String suffix;

        Suffix(int priority, String suffix, boolean forDocumentation) {
            super(priority, forDocumentation);
            this.suffix = suffix;
        }

        public InputStream transform(InputStream data, ArtifactBase artifact, TransformContext context) {
            return stream(read(data) + suffix);
        }
    }

    /** Upper-cases "pay" in the XML data. */
    private static class UpperCase extends Unit implements XmlTransformerUnit {
        private final boolean ignorable;

        UpperCase(int priority, boolean ignorable) {
            // Always interested only in documentation artifacts.
            super(priority, true);
            this.ignorable = ignorable;
        }

        public boolean isIgnorableInCaseOfXmlParseProblem() {
            return ignorable;
        }

        public XmlObject transform(XmlObject data, ArtifactBase artifact, TransformContext context) {
            try {
                // Works on the serialised text and parses it back. XmlException is wrapped because
                // this transform declares no checked exceptions.
                return XmlObject.Factory.parse(data.xmlText().replace("pay", "PAY"));
            } catch (XmlException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
