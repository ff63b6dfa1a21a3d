package com.hp.systinet.repository.domain;

/**
 * A domain of the repository; domains form a tree.
 */
public interface Domain {

    /** Returns the id of the domain. */
    String getDomainId();

    /** Returns the id of the parent domain, null for the top level domain. */
    String getParentDomainId();
}
