package com.hp.systinet.configuration.scope;

/**
 * A configuration scope (e.g. a domain) in which properties are looked up through
 * {@link com.hp.systinet.configuration.ConfigurationFacade}.
 */
public interface Scope {
}
