package com.hp.systinet.configuration;

import com.hp.systinet.configuration.scope.Scope;

/**
 * Creates the scopes in which configuration properties are looked up.
 */
public interface ScopeFactory {
    /**
     * Returns the configuration scope of the domain with the given id.
     */
    Scope getDomainScope(String domainId);
}
