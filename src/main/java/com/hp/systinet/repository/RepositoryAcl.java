package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.List;

/**
 * Access control part of the repository service.
 */
public interface RepositoryAcl {

    /**
     * Moves ownership and the owner's ACEs of every artifact owned by currentOwner to newOwner; the uuids of the
     * changed artifacts are added to outChangedUuids.
     */
    void changeDataAndAclOwnership(String currentOwner, String newOwner, List<Uuid> outChangedUuids);
}
