/*
 * Keeps the database taxonomy data in step with taxonomy artifacts after they are created, updated
 * or purged. onEvent picks the artifact and the mode. invokeDbTaxonomyTemplate then resolves the
 * artifact's local id, looks up the Taxonomy database handler, and runs its update or its delete
 * under the current security context.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.events.EventListenerAbstract;
import com.hp.systinet.repository.events.EventListenerDescriptor;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.generated.artifacts.sys.TaxonomyArtifact;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.security.SecurityManagerImpl;
import com.systinet.platform.rdbms.runtime.Taxonomy;
import com.systinet.utils.rdbms.HandlerFactory;
import com.systinet.utils.rdbms.RdbmsCoreException;

/**
 * Listener invoking DB template for taxonomy decomposition
 */
@EventListenerDescriptor(
        types = {EventType.UPDATE, EventType.CREATE, EventType.PURGE},
        artifactSdmNames = {"taxonomyArtifact"},
        placement = EventPlacement.POST
)
public class TaxonomyDecompositionListener extends EventListenerAbstract {
    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        TaxonomyArtifact taxonomyArtifact = (TaxonomyArtifact) repositoryEvent.getArtifact();
        // Create and update rebuild only when the event carries artifact data; with null data the
        // database is left unchanged.
        if (repositoryEvent.getType() == EventType.UPDATE || repositoryEvent.getType() == EventType.CREATE) {
            ArtifactData data = repositoryEvent.getData();
            if (data != null) {
                invokeDbTaxonomyTemplate(taxonomyArtifact, false);
            }
        } else if (repositoryEvent.getType() == EventType.PURGE) {
            // A purge event may carry no artifact, so the stored artifact is used in its place.
            if (taxonomyArtifact == null) {
                taxonomyArtifact = (TaxonomyArtifact) repositoryEvent.getStoredArtifact();
            }

            invokeDbTaxonomyTemplate(taxonomyArtifact, true);
        }
        return repositoryEvent;
    }

    // The handler is looked up from HandlerFactory on each call. Both the platform's
    // RepositoryException and RdbmsCoreException are wrapped in the repository API's
    // RepositoryException, which onEvent declares; these are two distinct classes that share a
    // simple name.
    private void invokeDbTaxonomyTemplate(TaxonomyArtifact taxonomy, boolean delete) {
        try {
            final Long id = SdmGoofer.getLocalId(taxonomy);
            final com.hp.systinet.security.SecurityManager securityManager = SecurityManagerImpl.instance();
            Taxonomy dbTaxonomy = (Taxonomy) HandlerFactory.getInstance(Taxonomy.class.getName());
            if (delete) {
                dbTaxonomy.deleteTaxonomy(id, securityManager.getCurrentSecurityContext());
            } else {
                dbTaxonomy.updateTaxonomy(id, true, securityManager.getCurrentSecurityContext());
            }
        } catch (com.systinet.platform.RepositoryException e) {
            throw new RepositoryException(e);
        } catch (RdbmsCoreException e) {
            throw new RepositoryException(e);
        }
    }
}
