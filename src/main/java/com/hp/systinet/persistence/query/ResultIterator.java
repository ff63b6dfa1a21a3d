package com.hp.systinet.persistence.query;

import java.util.Iterator;

/**
 * Iterator over the results of a query that holds database resources until it is closed.
 */
public interface ResultIterator<T> extends Iterator<T> {

    /** Releases the underlying cursor; the iterator must not be used afterwards. */
    void close();
}
