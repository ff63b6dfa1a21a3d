package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.List;
import java.util.Map;

/**
 * Translates artifact uuids to REST paths ("/collection/restName") and back.
 */
public interface IdentifierResolver {

    /** Returns the path of the artifact, or null if unknown. */
    String getArtifactPath(Uuid uuid);

    /** Returns the uuid of the artifact with the path, or null if unknown. */
    Uuid getArtifactUuid(String artifactPath);

    /** Returns the paths of the artifacts, in the order of the uuids. */
    List<String> getArtifactsPathsByUuid(List<Uuid> uuids);

    /** Returns the uuids of the artifacts, in the order of the paths. */
    List<Uuid> getArtifactsUuidsByPath(List<String> artifactPaths);

    /** Returns the uuids of the artifacts by their paths. */
    Map<String, Uuid> getArtifactsUuidsByPathMap(List<String> artifactPaths);

    /** Returns the uuid of the artifact of the type with the REST name, or null if unknown. */
    Uuid getArtifactUuidFromAtomSdmRestName(String sdmName, String restName);

    /** Returns the uuids of the artifacts given as {sdmName, restName} pairs. */
    List<Uuid> getArtifactsUuidsByAtomSdmRestName(List<String[]> sdmRestNamePairs);
}
