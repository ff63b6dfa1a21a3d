package com.hp.systinet.persistence.query;

/**
 * Turns one result row of a query into an object.
 */
public interface ResultTupleTransformer<T> {

    /** Returns the object made of the row's values (in the order of the query's select list). */
    T transformTuple(Object[] row);
}
