/*
 * Vetoes creating or updating any artifact whose providedBy relations hold more than one entry
 * with the provider use type.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.repository.events.EventListenerAbstract;
import com.hp.systinet.repository.events.EventListenerDescriptor;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.exceptions.EventVetoException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;

import java.util.List;

/**
 * Listener, that disallows to save an artifact with more than one provider.
 */

@EventListenerDescriptor(
        types = {EventType.CREATE, EventType.UPDATE},
        placement = EventPlacement.PRE
)
public class ProvidedByListener extends EventListenerAbstract {
    // Use type that counts as a provider; providedBy relations with any other use type do not add
    // to the count.
    private final String PROVIDER = "provider";

    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        ArtifactBase newArtifact = repositoryEvent.getArtifact();
        // Artifact types without a providedBy property, and edits that did not load it, pass
        // unchecked.
        if (newArtifact.getArtifactDescriptor().isPropertyDefined("providedBy")
                && newArtifact.isPropertyInitialized("providedBy")) {
            List<Relation> rels = newArtifact.getMultiRelationProperty("providedBy");

            if (rels != null) {
                long count = 0;
                for (Relation rel : rels) {
                    if (PROVIDER.equals(rel.getUseType())) {
                        count++;
                    }
                    // The veto is raised as soon as the second provider relation is counted, so
                    // later relations are not examined, and the message gets the artifact UUID.
                    // For example, use types provider, consumer, provider veto at the third
                    // relation.
                    if (count > 1)
                        throw new EventVetoException(new L10nRepository("provider_duplicity").arg(newArtifact.get_uuid()));
                }
            }
        }
        return repositoryEvent;
    }
}
