/*
 * Builds a native SQL query over ry_resource, aliased R. The type equalities are ORed into one
 * group and the domain equalities into another, and each category condition adds an EXISTS or NOT
 * EXISTS subquery; all of these groups are ANDed together. Named parameters are collected while
 * the string is built and are bound only after the SQL query object exists. The declared scalars
 * give the row transformer a BigInteger id and String uuid and domain id.
 */
package com.hp.systinet.platform.acl;

import com.hp.systinet.persistence.query.LogicalOperatorEnum;
import com.hp.systinet.persistence.query.NamedQueryParameterHelper;
import com.hp.systinet.persistence.query.QueryFactory;
import com.hp.systinet.persistence.query.QueryScalarHelper;
import com.hp.systinet.persistence.query.WhereClauseUtil;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.query.AbstractQueryBuilder;
import com.hp.systinet.security.acl.DefaultAceCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.type.BigIntegerType;
import org.hibernate.type.StringType;
import org.hp.systinet.localization.LocalizedRuntimeException;

/**
 * Builds a query selecting id, uuid and domain id of resources that match the given
 * artifact types, domains and category conditions.
 */
class FindArtifactsQueryBuilder extends AbstractQueryBuilder {

    /**
     * The constructor stores the caller's collections directly, so changes to them before
     * buildQuery runs show up in the query.
     */
    private final Set<String> artifactTypes;
    private final Set<String> domainIds;
    private final List<DefaultAceCondition> categoryConditions;

    /**
     * Alias of the outer resource table. It is used in the select, the column conditions and each
     * subquery's join back to the outer row.
     */
    private final static String RESOURCE_PREFIX = "R";
    /**
     * Prefix for category subquery aliases: C1 for the first condition, C2 for the second, and so
     * on.
     */
    private final static String CATEGORY_PREFIX = "C";

    /**
     * Null collections are rejected, but empty ones are allowed and simply add no condition of
     * that kind.
     */
    FindArtifactsQueryBuilder(final Set<String> artifactTypes, final Set<String> domainIds,
                                     final List<DefaultAceCondition> categoryConditions) {

        Validate.notNull(artifactTypes);
        Validate.notNull(domainIds);
        Validate.notNull(categoryConditions);

        this.artifactTypes = artifactTypes;
        this.domainIds = domainIds;
        this.categoryConditions = categoryConditions;
    }

    /**
     * The full SQL string must exist before createSqlQuery is called, and parameters can only be
     * bound to the created query, which fixes the order of these steps.
     */
    public Query buildQuery(final QueryFactory queryFactory) {

        StringBuilder queryString = new StringBuilder();
        QueryScalarHelper scalarHelper = new QueryScalarHelper();
        NamedQueryParameterHelper parameterHelper = new NamedQueryParameterHelper();

        constructQuery(queryString, scalarHelper, parameterHelper);

        SQLQuery query = queryFactory.createSqlQuery(queryString.toString());
        // These scalar names and their order, id, uuid, mDomainId, match the ALIASES used by
        // FindArtifactsResultTransformer to fill ArtifactIdInfo.
        query.addScalar("id", new BigIntegerType());
        query.addScalar("uuid", new StringType());
        query.addScalar("mDomainId", new StringType());

        parameterHelper.applyParameters(query);

        return query;
    }

    private void constructQuery(final StringBuilder queryString, final QueryScalarHelper scalarHelper,
            final NamedQueryParameterHelper parameterHelper) {

        List<String> whereConditions = new ArrayList<String>();

        // Add select clause
        String[] columnNames = {"id", "uuid", "m_domainId"};
        addSelectClauseWithAlias(queryString, scalarHelper, RESOURCE_PREFIX, columnNames);

        queryString.append("FROM ry_resource R");

        // Add artifact type conditions
        createArtifactTypeConditions(parameterHelper, whereConditions);

        // Add domain id conditions
        createDomainIdConditions(parameterHelper, whereConditions);

        // Add conditions based on categorization
        createCategorySubQueries(parameterHelper, whereConditions);

        // Add the entire where clause to the main query string
        addWhereClause(queryString, whereConditions, LogicalOperatorEnum.AND);
    }

    /**
     * Each type adds one equality on fk_artifactType with a numbered parameter suffix. For types
     * {A, B}, one group "A or B" is added. An empty set adds nothing, so every type matches.
     */
    private void createArtifactTypeConditions(final NamedQueryParameterHelper parameterHelper, final Collection<String> whereConditions) {

        StringBuilder conditionsString = new StringBuilder();
        List<String> nestedConditions = new ArrayList<String>();

        int paramSuffix = 1;
        for (String artifactType : artifactTypes) {
            WhereClauseUtil.addEqualCondition(parameterHelper, nestedConditions,
                    "fk_artifactType", artifactType, RESOURCE_PREFIX, String.valueOf(paramSuffix), false);
            paramSuffix++;
        }

        if (nestedConditions.size() > 0) {
            // Join the nested conditions with OR
            addNestedWhereConditions(conditionsString, nestedConditions, LogicalOperatorEnum.OR);

            // Add the nested conditions to the where conditions
            whereConditions.add(conditionsString.toString());
        }
    }

    /**
     * Works like the type conditions, on m_domainId. Rows whose domain is any of the given ids
     * pass.
     */
    private void createDomainIdConditions(final NamedQueryParameterHelper parameterHelper, final Collection<String> whereConditions) {

        StringBuilder conditionsString = new StringBuilder();
        List<String> nestedConditions = new ArrayList<String>();

        int paramSuffix = 1;
        for (String domainId : domainIds) {
            WhereClauseUtil.addEqualCondition(parameterHelper, nestedConditions,
                    "m_domainId", domainId, RESOURCE_PREFIX, String.valueOf(paramSuffix), false);
            paramSuffix++;
        }

        if (nestedConditions.size() > 0) {
            // Join the nested conditions with OR
            addNestedWhereConditions(conditionsString, nestedConditions, LogicalOperatorEnum.OR);

            // Add the nested conditions to the where conditions
            whereConditions.add(conditionsString.toString());
        }
    }

    /**
     * Each category condition becomes its own ANDed subquery. A condition of any other kind throws
     * LocalizedRuntimeException and stops the build.
     */
    private void createCategorySubQueries(final NamedQueryParameterHelper parameterHelper, final Collection<String> whereConditions) {

        int categoryQueryIndex = 1;

        for (DefaultAceCondition categoryCondition : categoryConditions) {

            // Deny all conditions but category
            DefaultAceCondition.ConditionCategory conditionCategory = categoryCondition.getCategory();
            if (conditionCategory != DefaultAceCondition.ConditionCategory.CATEGORY) {
                throw new LocalizedRuntimeException(L10nRepository.getMessage("unexpected_condition_type", conditionCategory));
            }

            // Add the category condition
            whereConditions.add(createCategorySubQuery(parameterHelper, categoryCondition, categoryQueryIndex));

            // One counter supplies both the table alias and the parameter suffix, so each
            // subquery's names differ from the others.
            categoryQueryIndex++;
        }
    }

    /**
     * For an IS condition at index 2, this builds EXISTS (SELECT 0 FROM rygt_ctgryPty C2 ...). Its
     * WHERE clause joins C2.fk_resource_id to R.id and requires taxUri and val to equal the
     * condition's values. NOT gives NOT EXISTS, and any other operator throws. Because the join
     * refers to the outer alias R, the result only works inside the main query.
     */
    private static String createCategorySubQuery(final NamedQueryParameterHelper parameterHelper, final DefaultAceCondition categoryCondition,
                                          final int categoryQueryIndex) {

        StringBuilder nestedQueryString = new StringBuilder();
        List<String> whereConditions = new ArrayList<String>();

        String categoryTableAlias = CATEGORY_PREFIX + categoryQueryIndex;

        // Add select clause
        DefaultAceCondition.Operator operator = categoryCondition.getOperator();
        if (operator == DefaultAceCondition.Operator.IS) {
            nestedQueryString.append("EXISTS");
        } else if (operator == DefaultAceCondition.Operator.NOT) {
            nestedQueryString.append("NOT EXISTS");
        } else {
            throw new LocalizedRuntimeException(L10nRepository.getMessage("unsupported_operator", operator));
        }

        nestedQueryString.append(" (");
        nestedQueryString.append("SELECT 0 FROM rygt_ctgryPty " + categoryTableAlias);

        // Add WHERE join condition
        whereConditions.add(RESOURCE_PREFIX + ".id = " + categoryTableAlias + ".fk_resource_id");

        WhereClauseUtil.addEqualCondition(parameterHelper, whereConditions,
                "taxUri", categoryCondition.getTaxUri(), categoryTableAlias, String.valueOf(categoryQueryIndex), true);

        WhereClauseUtil.addEqualCondition(parameterHelper, whereConditions,
                "val", categoryCondition.getValue(), categoryTableAlias, String.valueOf(categoryQueryIndex), true);

        addWhereClause(nestedQueryString, whereConditions, LogicalOperatorEnum.AND);

        nestedQueryString.append(")");

        return nestedQueryString.toString();
    }
}
