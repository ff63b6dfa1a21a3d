package com.hp.systinet.repository.acl;

/**
 * Told of each artifact whose ACL a default ACE change touches.
 */
public interface ArtifactAclChangeCallback {

    /** Called with the uuid of an artifact whose ACL changed. */
    void onArtifactChanged(String artifactUuid);
}
