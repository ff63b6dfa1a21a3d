package com.hp.systinet.repository;

import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.List;

/**
 * Read part of the repository service.
 */
public interface RepositoryRead {

    /**
     * Returns the artifacts with the given uuids (in the same order), with the properties chosen by the selector
     * (null selects the default properties); throws AccessControlException if one of them may not be read.
     */
    List<ArtifactBase> getArtifacts(List<Uuid> uuids, ArtifactPartSelector partSelector) throws RepositoryException;
}
