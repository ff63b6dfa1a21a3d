/*
 * Copies default access-control entries onto artifacts, either for one artifact or for every
 * artifact that one default entry covers. In the first case the matcher returns every default
 * entry that fits the artifact, and all of them are added in one batch. In the second case the
 * matcher streams matching artifact rows, and one entry per row is added immediately. Both paths
 * build concrete entries with createAce. After entries are added or a default entry is deleted,
 * the optional callback and propagation listeners are told about each affected artifact. All
 * setters marked required must be called before use.
 */
package com.hp.systinet.platform.acl;

import com.hp.systinet.persistence.query.ResultIterator;
import com.hp.systinet.platform.impl.ResourceInfoFactoryImpl;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.acl.ArtifactAclChangeCallback;
import com.hp.systinet.repository.acl.DefaultAcePropagationListener;
import com.hp.systinet.repository.acl.DefaultAclArtifactHelper;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.util.PropertiesUtil;
import com.hp.systinet.security.acl.Ace;
import com.hp.systinet.security.acl.AclManager;
import com.hp.systinet.security.acl.DefaultAce;
import com.hp.systinet.security.acl.PrincipalWithActions;
import com.hp.systinet.security.acl.ResourceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

public class DefaultAclArtifactHelperImpl implements DefaultAclArtifactHelper {

    private AclManager aclManager;
    private DefaultAclMatcher defaultAclMatcher;
    private ResourceInfoFactoryImpl resourceInfoFactory;
    private RepositoryService repositoryService;
    private ArtifactDao artifactDao;
    
	/**
	 * Optional injection: this stays null when no listener beans exist, which is why every
	 * notification path checks it.
	 */
	@Autowired(required = false)
    private List<DefaultAcePropagationListener> listeners;
    
    @Required
    public void setAclManager(final AclManager aclManager) {
        this.aclManager = aclManager;
    }

    @Required
    public void setDefaultAclMatcher(final DefaultAclMatcher defaultAclMatcher) {
        this.defaultAclMatcher = defaultAclMatcher;
    }

    @Required
    public void setResourceInfoFactory(final ResourceInfoFactoryImpl resourceInfoFactory) {
        this.resourceInfoFactory = resourceInfoFactory;
    }

    @Required
    public void setRepositoryService(final RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }
    
    @Required
    public void setArtifactDao(final ArtifactDao artifactDao) {
        this.artifactDao = artifactDao;
    }

    /**
     * Adds, in one addAcl call, every default entry whose domain, type and category conditions fit
     * the artifact. If none match, an empty list is passed. Listeners are notified once per call,
     * even when no entry was added.
     */
    public void applyDefaultAclToArtifact(final ArtifactBase artifact) {

        // A null artifact fails here with IllegalArgumentException before any lookup or write.
        Validate.notNull(artifact);

        // Find matching Acl
        List<DefaultAce> defaultAceList = defaultAclMatcher.findMatchingDefaultAcl(artifact);
        List<Ace> aceList = createAceList(artifact, defaultAceList);

        // Add the Ace to the artifact
        aclManager.addAcl(aceList);

        if(listeners != null && !listeners.isEmpty())
        	notifyAssociation(artifact);      
    }

    /**
     * Same as the two-argument form with no per-artifact callback.
     */
    public void applyDefaultAceToArtifacts(final DefaultAce defaultAce) {
    	applyDefaultAceToArtifacts(defaultAce, null);
    }
    
    /**
     * Entries are added one artifact at a time, so if a later step throws, the entries already
     * added stay in place. For each artifact the callback receives its uuid string before
     * listeners are notified.
     */
    public void applyDefaultAceToArtifacts(final DefaultAce defaultAce,
    		final ArtifactAclChangeCallback callback) {

        Validate.notNull(defaultAce);

        // Find existing Artifacts
        ResultIterator<ArtifactIdInfo> resultIterator = defaultAclMatcher.findMatchingArtifacts(defaultAce);
        // The iterator streams query results; the finally block closes it even when addAce or the
        // callback throws.
        try {
            while(resultIterator.hasNext()) {
                ArtifactIdInfo artifactIdInfo = resultIterator.next();
                // The row already carries the artifact's domain id, so the working-domain
                // placeholder can be resolved without loading the artifact.
                Ace ace = createAce(artifactIdInfo.getId(), defaultAce, artifactIdInfo.getMDomainId());
                aclManager.addAce(ace);
                if (callback != null) {
                	callback.onArtifactChanged(artifactIdInfo.getUuid());
                }
                if(listeners != null && !listeners.isEmpty()) {
                	// The artifact is loaded, asking only for its version part, only when
                	// listeners exist. A failure while loading or notifying skips that artifact's
                	// notification, but its entry has already been added.
                	Uuid uuid = PropertiesUtil.toUuid(artifactIdInfo.getUuid());
            		try {
						ArtifactBase artifact = repositoryService.getArtifact(uuid, 
								new ArtifactPartSelector("version"));
						notifyAssociation(artifact);  
					} catch (Throwable e) {
						// XXX: just skip the wrong artifacts
					}
                }
            }
        } finally {
            resultIterator.close();
        }
    }
    
	/**
	 * Each affected local id is resolved to a uuid one at a time. Ids with no uuid are skipped.
	 * For the rest, the callback runs first, then the artifact is loaded and listeners are told
	 * the entry was removed. The artifact is loaded even when no listeners are registered;
	 * notifyDeassociation then does nothing.
	 */
	public void notifyOnDefaultAceDelete(Iterator<Long> affectedResourceIds,
			final ArtifactAclChangeCallback callback) {
        Validate.notNull(affectedResourceIds);

        while(affectedResourceIds.hasNext()) {
        	Long localId = affectedResourceIds.next();
        	// The lookup gets a one-element list, so index 0 is the uuid for this id, or null when
        	// no artifact has it.
        	Uuid uuid = artifactDao.localIdsToUuids(Arrays.asList(localId)).get(0);
        	if (uuid == null) // artifact doesn't exist
        		continue;
            try {
            	// The callback runs before the load, so it is still called for an artifact whose
            	// load then fails.
            	if (callback != null) {
            		callback.onArtifactChanged(uuid.toString());
            	}
            	ArtifactBase artifact = repositoryService.getArtifact(uuid, 
            			new ArtifactPartSelector("version"));
            	notifyDeassociation(artifact);
            } catch (Throwable t) {
            	// XXX: just skip the wrong artifacts
            }
        }		
	}
	
	/**
	 * Calls listeners in list order. A null artifact or a null list does nothing. An exception
	 * from one listener stops the rest and propagates to the caller.
	 */
	private void notifyAssociation(ArtifactBase artifact) {
		if (artifact != null && listeners != null) {
			for (DefaultAcePropagationListener listener : listeners)
				listener.onAceAssociated(artifact);
		}		
	}
	
	private void notifyDeassociation(ArtifactBase artifact) {
		if (artifact != null && listeners != null) {
			for (DefaultAcePropagationListener listener : listeners)
				listener.onAceDeassociated(artifact);
		}		
	}	
    
    /**
     * The numeric resource id is resolved once and reused for every default entry. Output order
     * follows the input, and empty input gives an empty list.
     */
    private List<Ace> createAceList(final ArtifactBase artifact, final Iterable<DefaultAce> defaultAceList) {

        ResourceInfo resource = resourceInfoFactory.createResourceInfo(artifact);

        List<Ace> aceList = new ArrayList<Ace>();
        for (DefaultAce defaultAce : defaultAceList) {
            aceList.add(createAce(resource.getLongId(), defaultAce, artifact.get_domainId()));
        }

        return aceList;
    }

    /**
     * The principal is built from the default entry's name, role domain and action, and the
     * default entry itself is kept on the new entry. For example, a role domain of
     * "<working-domainId>" on an artifact in domain "sales" becomes "sales". Any other role domain
     * is kept unchanged.
     */
    private static Ace createAce(Long artifactId, DefaultAce defaultAce, String artifactDomain) {

        Ace ace = new Ace(artifactId, new PrincipalWithActions(defaultAce.getName(), defaultAce.getRoleDomainId(), 
                defaultAce.getAction()), defaultAce);

        // Replace special roleDomainId if it's there
        if ("<working-domainId>".equals(ace.getRoleDomainId())) {
            ace.setRoleDomainId(artifactDomain);
        }
        ace.setCategory(defaultAce.getCategory());
        
        return ace;
    }

}
