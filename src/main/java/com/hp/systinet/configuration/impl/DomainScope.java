package com.hp.systinet.configuration.impl;

import com.hp.systinet.configuration.scope.Scope;

/**
 * The configuration scope of a domain.
 */
public class DomainScope implements Scope {

    private final String domainId;

    public DomainScope(String domainId) {
        this.domainId = domainId;
    }

    public String toString() {
        return "domain " + domainId;
    }
}
