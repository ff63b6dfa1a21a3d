package com.hp.systinet.repository.sdm;

/**
 * Maps artifact types to the names of their collections.
 */
public interface CollectionNamingStrategy {

    /**
     * @param artifactSdmName artifact type name
     * @return name of the collection of the type, null if it has none
     */
    String getCollectionName(String artifactSdmName);
}
