package com.hp.systinet.configuration.impl;

import com.hp.systinet.configuration.ScopeFactory;
import com.hp.systinet.configuration.scope.Scope;

/**
 * Creates {@link DomainScope}s.
 */
public class ScopeFactoryImpl implements ScopeFactory {

    public Scope getDomainScope(String domainId) {
        return new DomainScope(domainId);
    }
}
