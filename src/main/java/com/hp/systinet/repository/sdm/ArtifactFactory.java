package com.hp.systinet.repository.sdm;

/**
 * Creates artifact objects.
 */
public interface ArtifactFactory {

    /**
     * Creates a new empty artifact of the given type (an ArtifactBaseImpl carrying its descriptor).
     * @param artifactSdmName artifact type name
     * @return the new artifact
     */
    ArtifactBase newArtifact(String artifactSdmName);
}
