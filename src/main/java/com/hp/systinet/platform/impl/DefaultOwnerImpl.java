package com.hp.systinet.platform.impl;

import com.hp.systinet.configuration.ConfigurationFacade;
import com.hp.systinet.configuration.ScopeFactory;
import com.hp.systinet.configuration.scope.Scope;
import com.hp.systinet.repository.acl.DefaultOwnerIfc;
import com.hp.systinet.repository.domain.Domain;
import com.hp.systinet.repository.domain.service.DomainService;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.security.role.Principal;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Default implementation of {@link DefaultOwnerIfc}. This implementation
 * looks for the default owner property in ConfigurationFacade for
 * specified domain and then from the parent domains.
 * 
 * The property should be defined for specified domain and artifact descriptor type e.g. default owner for type ServiceInterface
 * and domain someDomain can be defined like this:
 * <pre>
 * shared.security.defaultOwner#someDomain#ServiceInterface=
 * </pre>
 */
public class DefaultOwnerImpl implements DefaultOwnerIfc, BeanFactoryAware {

    @Autowired
    private ConfigurationFacade configurationFacade;
    @Autowired
    private ScopeFactory scopeFactory;
    private DomainService domainSvc;
    private ListableBeanFactory beanFactory;

    /**
     * Looked up lazily from the bean factory on first use, not injected. The bean factory must
     * already be set by then.
     */
    public synchronized DomainService getDomainService() {
        if (domainSvc == null) {
            domainSvc = BeanFactoryUtils.beanOfType(beanFactory, DomainService.class);
        }
        return domainSvc;
    }

    
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = (ListableBeanFactory) beanFactory;
    }

    @Override
    public Principal getOwnerForArtifact(String domainId, ArtifactBase artifact) {
    	String encId = getOwnerForArtifactAsString(domainId, artifact);
    	// Null means no domain in the chain defines an owner. Otherwise the property value is
    	// decoded as an encoded principal id.
    	return encId == null ? null : Principal.getPrincipalFromEncodedId(encId);
    }
    
    /**
     * Computes owner for specific domain and artifact type from whole domain hierarchy. 
     * Property name for storing owner is composed in the following way:
     * "shared.security.defaultOwner#domainId#artifactType". Method first searches this 
     * property inside specified domain. If this property can't be found, it searches it
     * in the "root" domain or one of the domains up in the hierarchy.  
     * 
     * @param domainId - domainId where artifact is stored. 
     * @param artifact - artifact we need to know owner.
     * @return - the first defined owner or null in case owner is not specified in any
     *         domain in the hierarchy.
     */
    @Override
    public String getOwnerForArtifactAsString(String domainId, ArtifactBase artifact) {
        String prop = null;
        if (domainSvc == null) {
            domainSvc = getDomainService();
        }
        // The list is copied so the artifact's own domain can be put at index 0. The list size
        // then caps the number of domain levels visited.
        List<Domain> domainLst = new ArrayList<>(domainSvc.getParentDomains(domainId));
        Domain dmn = domainSvc.getDomain(domainId);
        // For an unknown domain, no property is read and null is returned.
        if (dmn != null) {
            domainLst.add(0, dmn);
            // The walk stops at the first owner found, after list-size iterations, or when the
            // parent domain id becomes null. Each later pass moves domainId to the parent of the
            // domain taken from the list on the previous pass.
            for(int i = 0; i < domainLst.size() && prop == null && domainId != null; domainId = dmn == null ? null : dmn.getParentDomainId(), i++)
            {
                Scope domainScope = scopeFactory.getDomainScope(domainId);
                // Within one domain, the most specific artifact type is tried first, then the
                // types it extends. The first defined value wins.
                for (ArtifactDescriptor ad = artifact.getArtifactDescriptor();
                		ad != null;
                		ad = ad.getExtendedArtifactDescriptor()) {
                    // Key example for domain someDomain and type ServiceInterface:
                    // "shared.security.defaultOwner#someDomain#ServiceInterface", read in that
                    // domain's scope.
                    prop = (String) configurationFacade.getProperty(
                            domainScope, "shared.security.defaultOwner#" + domainId + "#" + ad.getSdmName());
                    if (prop != null) {
                        break;
                    }
                }
                dmn = domainLst.get(i);
            }
        }
        return prop;
    }

}
