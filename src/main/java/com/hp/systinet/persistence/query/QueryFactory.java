package com.hp.systinet.persistence.query;

import org.hibernate.SQLQuery;

/**
 * Creates queries on the current persistence session.
 */
public interface QueryFactory {

    /** Creates a native SQL query on the current session (Session.createSQLQuery). */
    @SuppressWarnings("rawtypes")
    SQLQuery createSqlQuery(String sql);
}
