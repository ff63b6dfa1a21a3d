package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;

import java.util.List;

/**
 * Registry of the artifact types of the SDM model.
 */
public interface ArtifactRegistry {

    /**
     * @param artifactSdmName artifact type name
     * @return descriptor of the type, null for an unknown type
     */
    ArtifactDescriptor getArtifactDescriptor(String artifactSdmName);

    /**
     * @return descriptors of all types, abstract ones included
     */
    List<ArtifactDescriptor> enumerateArtifactDescriptors();
}
