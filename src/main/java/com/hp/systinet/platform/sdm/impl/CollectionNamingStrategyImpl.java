package com.hp.systinet.platform.sdm.impl;

import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.CollectionNamingStrategy;

/**
 * Collection names of artifact types as the SDM model gives them (the "collection" attribute of a type).
 */
public class CollectionNamingStrategyImpl implements CollectionNamingStrategy {

    private ArtifactRegistry artifactRegistry;

    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    public String getCollectionName(String artifactSdmName) {
        ArtifactDescriptorImpl descriptor = (ArtifactDescriptorImpl) artifactRegistry.getArtifactDescriptor(artifactSdmName);
        return (descriptor != null) ? descriptor.getCollectionName() : null;
    }
}
