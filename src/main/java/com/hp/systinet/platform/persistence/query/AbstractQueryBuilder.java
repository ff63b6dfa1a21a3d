package com.hp.systinet.platform.persistence.query;

import com.hp.systinet.persistence.query.LogicalOperatorEnum;
import com.hp.systinet.persistence.query.QueryScalarHelper;

import java.util.List;

/**
 * Base of the query builders: helpers appending the SELECT and WHERE parts of a native SQL query.
 */
public abstract class AbstractQueryBuilder implements QueryBuilder {

    /**
     * Appends "SELECT A.col1 AS alias1, A.col2 AS alias2 " (with a trailing space). The alias of a column is its
     * camel-case form: "m_domainId" gives "mDomainId".
     */
    protected static void addSelectClauseWithAlias(final StringBuilder queryString, final QueryScalarHelper scalarHelper,
                                                   final String tableAlias, final String[] columns) {
        queryString.append("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                queryString.append(", ");
            }
            String alias = toAlias(columns[i]);
            queryString.append(tableAlias).append('.').append(columns[i]).append(" AS ").append(alias);
        }
        queryString.append(' ');
    }

    /**
     * Appends " WHERE c1 OP c2 ..." when the list of conditions is not empty.
     */
    protected static void addWhereClause(final StringBuilder queryString, final List<String> conditions,
                                         final LogicalOperatorEnum operator) {
        if (conditions.isEmpty()) {
            return;
        }
        queryString.append(" WHERE ");
        appendConditions(queryString, conditions, operator);
    }

    /**
     * Appends "(c1 OP c2 ...)" when the list of conditions is not empty.
     */
    protected static void addNestedWhereConditions(final StringBuilder queryString, final List<String> conditions,
                                                   final LogicalOperatorEnum operator) {
        if (conditions.isEmpty()) {
            return;
        }
        queryString.append('(');
        appendConditions(queryString, conditions, operator);
        queryString.append(')');
    }

    private static void appendConditions(final StringBuilder queryString, final List<String> conditions,
                                         final LogicalOperatorEnum operator) {
        for (int i = 0; i < conditions.size(); i++) {
            if (i > 0) {
                queryString.append(' ').append(operator.name()).append(' ');
            }
            queryString.append(conditions.get(i));
        }
    }

    /** "m_domainId" to "mDomainId": drops each underscore and upper-cases the letter after it. */
    private static String toAlias(final String column) {
        StringBuilder alias = new StringBuilder(column.length());
        boolean upper = false;
        for (int i = 0; i < column.length(); i++) {
            char c = column.charAt(i);
            if (c == '_') {
                upper = alias.length() > 0;
            } else {
                alias.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return alias.toString();
    }
}
