package com.hp.systinet.repository.structures;

import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * A relation found in the data of an artifact (the source) to a location path (the target).
 */
public interface DataRelation {

    /** Returns the artifact whose data holds the relation. */
    Uuid getSourceUuid();

    /** Returns the location path of the source data. */
    String getSourceLocationPath();
}
