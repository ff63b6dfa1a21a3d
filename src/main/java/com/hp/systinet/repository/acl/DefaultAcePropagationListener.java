package com.hp.systinet.repository.acl;

import com.hp.systinet.repository.sdm.ArtifactBase;

/**
 * Told when default ACEs are propagated to or removed from an artifact.
 */
public interface DefaultAcePropagationListener {

    /** Called after entries of default ACEs were added to the artifact's ACL. */
    void onAceAssociated(ArtifactBase artifact);

    /** Called when the entry of a deleted default ACE is removed from the artifact's ACL. */
    void onAceDeassociated(ArtifactBase artifact);
}
