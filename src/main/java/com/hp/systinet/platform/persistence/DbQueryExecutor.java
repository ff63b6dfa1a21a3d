package com.hp.systinet.platform.persistence;

import com.hp.systinet.persistence.query.ResultIterator;
import com.hp.systinet.persistence.query.ResultTupleTransformer;
import com.hp.systinet.platform.persistence.query.QueryBuilder;

/**
 * Runs queries built by a QueryBuilder against the repository database.
 */
public interface DbQueryExecutor {

    /**
     * Builds the query with queryBuilder.buildQuery(queryFactory), scrolls through its rows and returns an
     * iterator giving each Object[] row transformed by the transformer; the caller must close the iterator.
     */
    <T> ResultIterator<T> iterateMultiResultQuery(QueryBuilder queryBuilder, ResultTupleTransformer<T> transformer);
}
