package com.hp.systinet.repository.acl;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.security.role.Principal;

/**
 * Gives the configured default owner of new artifacts per domain and artifact type.
 */
public interface DefaultOwnerIfc {

    /** Returns the default owner for the artifact in the domain, or null when none is configured. */
    Principal getOwnerForArtifact(String domainId, ArtifactBase artifact);

    /**
     * Returns the encoded default owner, property "shared.security.defaultOwner#&lt;domainId&gt;#&lt;sdmName&gt;"
     * searched up the domain and artifact type hierarchies, or null when none is configured.
     */
    String getOwnerForArtifactAsString(String domainId, ArtifactBase artifact);
}
