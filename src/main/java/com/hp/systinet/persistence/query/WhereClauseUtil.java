package com.hp.systinet.persistence.query;

import java.util.List;

/**
 * Builds conditions of native SQL WHERE clauses with named parameters.
 */
public final class WhereClauseUtil {

    private WhereClauseUtil() {
    }

    /**
     * Adds the condition "alias.column = :param" to the list and registers the value of the parameter
     * (named alias_column_suffix). When nullable is true and the value is null, the condition is
     * "alias.column IS NULL" instead, so that a null value matches a null column.
     */
    public static void addEqualCondition(final NamedQueryParameterHelper parameterHelper, final List<String> conditions,
                                         final String column, final String value, final String tableAlias,
                                         final String paramSuffix, final boolean nullable) {
        String qualifiedColumn = tableAlias == null ? column : tableAlias + "." + column;
        if (nullable && value == null) {
            conditions.add(qualifiedColumn + " IS NULL");
            return;
        }
        String name = (tableAlias == null ? "" : tableAlias + "_") + column + "_" + paramSuffix;
        String parameterName = parameterHelper.addParameter(name, value);
        conditions.add(qualifiedColumn + " = :" + parameterName);
    }
}
