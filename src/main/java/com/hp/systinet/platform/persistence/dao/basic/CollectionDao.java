package com.hp.systinet.platform.persistence.dao.basic;

import com.hp.systinet.platform.domain.Collection;

/**
 * Access to the artifact-type collections.
 */
public interface CollectionDao {

    /** Returns the collection of that name, or null if there is none. */
    Collection getCollectionByName(String name);
}
