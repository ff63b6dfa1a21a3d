package com.hp.systinet.repository.acl;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.security.acl.DefaultAce;

import java.util.Iterator;

/**
 * Applies the default ACL to artifacts.
 */
public interface DefaultAclArtifactHelper {

    /** Adds to the artifact's ACL the entries of every default ACE matching the artifact. */
    void applyDefaultAclToArtifact(ArtifactBase artifact);

    /** Adds the default ACE's entry to every existing artifact it matches. */
    void applyDefaultAceToArtifacts(DefaultAce defaultAce);

    /** As {@link #applyDefaultAceToArtifacts(DefaultAce)}, notifying the callback (may be null) of each artifact. */
    void applyDefaultAceToArtifacts(DefaultAce defaultAce, ArtifactAclChangeCallback callback);

    /** Notifies the callback (may be null) and the propagation listeners of each artifact losing a deleted default ACE's entry. */
    void notifyOnDefaultAceDelete(Iterator<Long> affectedResourceIds, ArtifactAclChangeCallback callback);
}
