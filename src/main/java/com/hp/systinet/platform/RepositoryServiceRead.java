package com.hp.systinet.platform;

import com.hp.systinet.platform.events.impl.EventHandlerCallInfo;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RaisedEvent;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.math.BigInteger;
import java.util.List;

/**
 * Read side of the repository service. getArtifact, fetchArtifactProperties, findArtifacts and
 * getArtifactData declare the GET, FETCH, FIND and GET_DATA events. getChecksum and uploadArtifact
 * declare none. uploadArtifact returns the caller's own artifact subtype T, so no cast is needed
 * at the call site.
 */
public interface RepositoryServiceRead extends EventHandlerCallInfo {
    /**
     * Gets artifact according to the command.
     * @param command   parameter of the operation
     */
    @RaisedEvent(type = EventType.GET)
    ArtifactBase getArtifact(GetCommand command) throws RepositoryException;

    /**
     * Fetches needed properties into already loaded artifact.
     * @param include defines included fetchPeculiarities (those could be properly loaded),
     * the rest are dropped. Provide null for loading all fetch peculiarities
     */
    @RaisedEvent(type = EventType.FETCH)
    void fetchArtifactProperties(ArtifactBase artifact,
                                 ArtifactPartSelector include, boolean recursively);

    /**
     * Finds artifacts in the repository. Filters them according to the search condition and the authenticated user's permissions.
     *
     * For details on <i>ArtifactPartSelector</i>
     * @see com.hp.systinet.repository.structures.ArtifactPartSelector
     *
     * @param command specification of the operation
     * @return instances matching the provided query
     */
    @RaisedEvent(type = EventType.FIND)
    List<ArtifactBase> findArtifacts(FindCommand command) throws RepositoryException;


    /**
     * Gets data corresponding to the supplied uuid.
     * @param uuid uuid of the data
     * @param version version of the data to be returned
     * @return data corresponding to the uuid
     * @throws DataNotFoundInRepository if no data is not found
     */
    @RaisedEvent(type = EventType.GET_DATA)
    ArtifactData getArtifactData(Uuid uuid, Integer version) throws RepositoryException;

    /**
     * Calculates checksum of data entity.
     * @param data data to be checksumed
     * @return checksum of the specified data
     */
    BigInteger getChecksum(ArtifactData data);

    /**
     * Uploads artifact.
     * @param file artifact to be uploaded
     * @return uploaded artifact
     */
    @SuppressWarnings("unchecked")
    <T extends ArtifactBase> T uploadArtifact(T file);
}
