/*
 * Expands a domain id into a set holding that domain plus, as reported by the domain service,
 * either its ancestors or all of its descendants. The set removes duplicates and does not keep any
 * order.
 */
package com.hp.systinet.platform.acl;

import com.hp.systinet.repository.domain.Domain;
import com.hp.systinet.repository.domain.service.DomainService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.Required;

class DomainHierarchyGetter {

    private DomainService domainService;

    @Required
    public void setDomainService(final DomainService domainService) {
        this.domainService = domainService;
    }

    /**
     * If the service reports "a" as the parent of "b", the result is {"b", "a"}. The given domain
     * is always included, even when it has no parents.
     */
    public Set<String> findParentDomainIds(final String domainId) {

        Set<String> domainIds = new HashSet<String>();

        // Add top level domain
        domainIds.add(domainId);

        // Add parent domains
        domainIds.addAll(convertToDomainIds(domainService.getParentDomains(domainId)));

        return domainIds;
    }

    /**
     * Uses the deep child lookup, so grandchildren and lower levels are included, not only direct
     * children.
     */
    public Set<String> findSubdomainIds(final String domainId) {

        Set<String> domainIds = new HashSet<String>();

        // Add top level domain
        domainIds.add(domainId);

        // Add sub domains
        domainIds.addAll(convertToDomainIds(domainService.getChildDomainsDeep(domainId)));

        return domainIds;
    }

    /**
     * Keeps the service's order and any duplicates; both callers pass the result into a set.
     */
    private static Collection<String> convertToDomainIds(final Iterable<Domain> domainList) {

        Collection<String> domainIds = new ArrayList<String>();
        for (Domain domain : domainList) {
            domainIds.add(domain.getDomainId());
        }

        return domainIds;
    }

}
