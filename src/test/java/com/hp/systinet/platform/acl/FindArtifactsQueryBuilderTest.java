package com.hp.systinet.platform.acl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.hp.systinet.persistence.query.ResultIterator;
import com.hp.systinet.platform.RepositoryTestBase;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.DbQueryExecutor;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.security.acl.DefaultAceCondition;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.hp.systinet.localization.LocalizedRuntimeException;
import org.junit.jupiter.api.Test;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The SQL of FindArtifactsQueryBuilder, run through the context's DbQueryExecutor on artifacts created through the
 * repository service: the artifacts that a default ACE propagates to.
 */
class FindArtifactsQueryBuilderTest extends RepositoryTestBase {

    private static final String TAX = "uddi:systinet.com:taxonomy:category";
    private static final String OTHER_TAX = "uddi:example.com:other";

    private final Map<String, String> created = new HashMap<String, String>();

    @Test
    void selectsExactlyTheArtifactsOfTheTypesDomainsAndCategories() {
        String d1 = create("documentationArtifact", "defaultDomain", new Category(TAX, "Finance", "fin"));
        String d2 = create("documentationArtifact", "defaultDomain", new Category(TAX, "Finance", "fin"),
                new Category(TAX, "HR", "hr"));
        String d3 = create("documentationArtifact", "topLevelDomain", new Category(TAX, "Finance", "fin"));
        String d4 = create("documentationArtifact", "defaultDomain", new Category(OTHER_TAX, "Finance", "fin"));
        String t1 = create("taskArtifact", "defaultDomain");
        create("reportArtifact", "defaultDomain");

        // several types and domains, NOT: all but the report (type) and d2 (category hr)
        assertEquals(map(d1, d3, d4, t1), run(new FindArtifactsQueryBuilder(
                set("documentationArtifact", "taskArtifact"), set("defaultDomain", "topLevelDomain"),
                Arrays.asList(condition(DefaultAceCondition.Operator.NOT, TAX, "hr")))));
        // IS and NOT together, one domain: d3 is in the other domain, d4 has fin of another taxonomy
        assertEquals(map(d1), run(new FindArtifactsQueryBuilder(set("taskArtifact", "documentationArtifact"),
                set("defaultDomain"), Arrays.asList(condition(DefaultAceCondition.Operator.IS, TAX, "fin"),
                        condition(DefaultAceCondition.Operator.NOT, TAX, "hr")))));
        // two IS conditions: both categories required
        assertEquals(map(d2), run(new FindArtifactsQueryBuilder(set("documentationArtifact"),
                set("topLevelDomain", "defaultDomain"), Arrays.asList(condition(DefaultAceCondition.Operator.IS,
                        TAX, "fin"), condition(DefaultAceCondition.Operator.IS, TAX, "hr")))));
    }

    @Test
    void refusesConditionsOtherThanCategories() {
        DefaultAceCondition type = condition(DefaultAceCondition.Operator.IS, null, "taskArtifact");
        type.setCategory(DefaultAceCondition.ConditionCategory.RESOURCE_TYPE);
        final FindArtifactsQueryBuilder builder = new FindArtifactsQueryBuilder(set("taskArtifact"),
                set("defaultDomain"), Arrays.asList(type));
        LocalizedRuntimeException refused = assertThrows(LocalizedRuntimeException.class, () -> run(builder));
        assertEquals(L10nRepository.getMessage("unexpected_condition_type",
                DefaultAceCondition.ConditionCategory.RESOURCE_TYPE).getString(), refused.getMessage());
    }

    /** Runs the query in a transaction and gives the uuid and domain of each artifact found. */
    private static Map<String, String> run(final FindArtifactsQueryBuilder builder) {
        TransactionTemplate tx = new TransactionTemplate(context.getBean("transactionManager",
                PlatformTransactionManager.class));
        return tx.execute(new TransactionCallback<Map<String, String>>() {
            public Map<String, String> doInTransaction(TransactionStatus status) {
                Map<String, String> found = new HashMap<String, String>();
                ResultIterator<ArtifactIdInfo> rows = bean(DbQueryExecutor.class).iterateMultiResultQuery(builder,
                        new FindArtifactsResultTransformer());
                try {
                    while (rows.hasNext()) {
                        ArtifactIdInfo row = rows.next();
                        found.put(row.getUuid(), row.getMDomainId() + "/" + row.getId());
                    }
                } finally {
                    rows.close();
                }
                return found;
            }
        });
    }

    /** Creates the artifact and remembers its domain and local id, as the query gives them. */
    private String create(String sdmName, String domainId, Category... categories) {
        ArtifactBase artifact = newArtifact(sdmName, sdmName + " " + Arrays.asList(categories));
        if (categories.length > 0) {
            CategoryBag bag = new CategoryBag();
            bag.getCategories().addAll(Arrays.asList(categories));
            artifact.setProperty("categoryBag", bag);
        }
        artifact = repository.createArtifact(artifact, null, domainId);
        String uuid = artifact.get_uuid().toString();
        created.put(uuid, artifact.get_domainId() + "/" + SdmGoofer.getLocalId(artifact));
        return uuid;
    }

    private Map<String, String> map(String... uuids) {
        Map<String, String> expected = new HashMap<String, String>();
        for (String uuid : uuids) {
            expected.put(uuid, created.get(uuid));
        }
        return expected;
    }

    private static DefaultAceCondition condition(DefaultAceCondition.Operator operator, String taxUri, String value) {
        DefaultAceCondition condition = new DefaultAceCondition();
        condition.setCategory(DefaultAceCondition.ConditionCategory.CATEGORY);
        condition.setOperator(operator);
        condition.setTaxUri(taxUri);
        condition.setValue(value);
        return condition;
    }

    private static LinkedHashSet<String> set(String... values) {
        return new LinkedHashSet<String>(Arrays.asList(values));
    }
}
