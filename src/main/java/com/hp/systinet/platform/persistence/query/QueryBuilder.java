package com.hp.systinet.platform.persistence.query;

import com.hp.systinet.persistence.query.QueryFactory;

import org.hibernate.Query;

/**
 * Builds a ready-to-run Hibernate query (text, scalars and parameters) through a QueryFactory.
 */
public interface QueryBuilder {

    /** Returns the query created by the factory with every parameter bound. */
    @SuppressWarnings("rawtypes")
    Query buildQuery(QueryFactory queryFactory);
}
