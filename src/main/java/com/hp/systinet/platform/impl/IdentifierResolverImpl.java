/*
 * Resolves artifact identifiers in both directions, uuid to path and path to uuid, and maps pairs
 * of sdm name and REST name to uuids, by delegating batch lookups to the artifact DAO.
 * Single-value methods wrap their argument in a one-element list and return the first result, or
 * null when the DAO returns null or an empty list.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.repository.IdentifierResolver;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class IdentifierResolverImpl implements IdentifierResolver {
    private RepositoryService repositoryService;
    private ArtifactDao artifactDao;

    public RepositoryService getRepositoryService() {
        return repositoryService;
    }

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public ArtifactDao getArtifactDao() {
        return artifactDao;
    }

    public void setArtifactDao(ArtifactDao artifactDao) {
        this.artifactDao = artifactDao;
    }

    public String getArtifactPath(Uuid uuid) {
        // Validate.notNull throws IllegalArgumentException on a null uuid before any DAO call is
        // made.
        Validate.notNull(uuid);
        List<String> paths = artifactDao.uuidsToPaths(Arrays.asList(uuid));
        if (paths == null) return null;
        return (paths.size() > 0) ? paths.get(0) : null;
    }

    public Uuid getArtifactUuid(String artifactPath) {
        Validate.notNull(artifactPath);
        List<Uuid> uuids = artifactDao.pathsToUuids(Arrays.asList(artifactPath));
        if (uuids == null) return null;
        return (uuids.size() > 0) ? uuids.get(0) : null;
    }

    public List<String> getArtifactsPathsByUuid(List<Uuid> uuids) {
        Validate.notNull(uuids);
        // An empty input list returns a new empty LinkedList without calling the DAO.
        if (uuids.size() == 0) return new LinkedList<String>();
        return artifactDao.uuidsToPaths(uuids);
    }

    public List<Uuid> getArtifactsUuidsByPath(List<String> artifactPaths) {
        Validate.notNull(artifactPaths);
        if (artifactPaths.size() == 0) return new LinkedList<Uuid>();
        return artifactDao.pathsToUuids(artifactPaths);
    }

    public Map<String, Uuid> getArtifactsUuidsByPathMap(List<String> artifactPaths) {
        Validate.notNull(artifactPaths);
        // The loop pairs each path with the uuid at the same index, so it relies on the DAO
        // returning uuids in input order. indexOf finds the first occurrence, so for paths [a, b,
        // a] and uuids [u1, u2, u3] the map is a→u1, b→u2.
        List<Uuid> uuids = getArtifactsUuidsByPath(artifactPaths);
        Map<String, Uuid> map = new HashMap<String, Uuid>(uuids.size());
        for (String path : artifactPaths) {
            map.put(path, uuids.get(artifactPaths.indexOf(path)));
        }
        return map;
    }

    public Uuid getArtifactUuidFromAtomSdmRestName(String sdmName, String restName) {
        Validate.notNull(sdmName);
        Validate.notNull(restName);
        // Each entry is a two-element array, with sdmName at index 0 and restName at index 1,
        // which is the same shape that getArtifactsUuidsByAtomSdmRestName passes through.
        List<String[]> param = new ArrayList<String[]>(1);
        param.add(new String[]{sdmName, restName});
        List<Uuid> uuids = artifactDao.atomSdmRestNameToUuids(param);
        if (uuids == null) return null;
        return (uuids.size() > 0) ? uuids.get(0) : null;
    }

    public List<Uuid> getArtifactsUuidsByAtomSdmRestName(List<String[]> sdmRestNamePairs) {
        Validate.notNull(sdmRestNamePairs);
        if (sdmRestNamePairs.size() == 0) return new LinkedList<Uuid>();
        return artifactDao.atomSdmRestNameToUuids(sdmRestNamePairs);
    }
}
