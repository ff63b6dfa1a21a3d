package com.hp.systinet.repository.domain.service.impl;

import com.hp.systinet.repository.domain.Domain;

/**
 * A domain read from the domain settings.
 */
public class DomainImpl implements Domain {

    private final String domainId;
    private final String parentDomainId;

    /**
     * @param domainId       id of the domain
     * @param parentDomainId id of the parent domain, <code>null</code> for the top level domain
     */
    public DomainImpl(String domainId, String parentDomainId) {
        this.domainId = domainId;
        this.parentDomainId = parentDomainId;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getParentDomainId() {
        return parentDomainId;
    }

    public String toString() {
        return domainId;
    }
}
