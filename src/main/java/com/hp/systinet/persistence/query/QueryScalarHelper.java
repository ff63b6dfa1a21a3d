package com.hp.systinet.persistence.query;

/**
 * Scalar helper of a native query, handed to the query builders with the query string.
 */
public class QueryScalarHelper {
}
