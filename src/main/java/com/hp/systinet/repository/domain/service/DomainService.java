package com.hp.systinet.repository.domain.service;

import com.hp.systinet.repository.domain.Domain;

import java.util.List;

/**
 * Access to the domain tree.
 */
public interface DomainService {

    /** Returns the ancestors of the domain, nearest first, without the domain itself. */
    List<Domain> getParentDomains(String domainId);

    /** Returns all descendants of the domain, without the domain itself. */
    List<Domain> getChildDomainsDeep(String domainId);

    /** Returns the domain, or null if it does not exist. */
    Domain getDomain(String domainId);
}
