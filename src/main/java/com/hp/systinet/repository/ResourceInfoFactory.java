package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.security.acl.ResourceInfo;

import java.util.List;

/**
 * Creates the ACL resource infos (local id, uuid, owner, domain) of artifacts.
 */
public interface ResourceInfoFactory {

    /**
     * Returns the resource info of the artifact; throws RepositoryException("artifact_does_not_exist") if unknown.
     */
    ResourceInfo createResourceInfo(Uuid artifactUuid);

    /**
     * Returns the resource info of the artifact, from the artifact itself when it knows its local id.
     */
    ResourceInfo createResourceInfo(ArtifactBase artifact);

    /**
     * Returns the resource infos of the artifacts; both lists have the same size and order, local ids with no
     * artifact are skipped.
     */
    List<ResourceInfo> createResourceInfos(List<Uuid> artifactIds, List<Long> localIds);

    /**
     * Returns the resource infos of the artifacts with the given local ids; unknown ids are skipped.
     */
    List<ResourceInfo> createResourceInfosFromLocalIds(List<Long> localIds);

    /**
     * Returns the resource infos of the artifacts with the given uuids; unknown uuids are skipped.
     */
    List<ResourceInfo> createResourceInfosFromUuids(List<Uuid> artifactIds);
}
