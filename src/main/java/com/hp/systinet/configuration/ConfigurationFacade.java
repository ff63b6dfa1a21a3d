package com.hp.systinet.configuration;

import com.hp.systinet.configuration.scope.Scope;

/**
 * Read access to configuration properties.
 */
public interface ConfigurationFacade {
    /**
     * Returns the value of the named property in the given scope, or null when it is not set
     * (e.g. "shared.security.defaultOwner#&lt;domainId&gt;#&lt;sdmName&gt;", a String).
     */
    Object getProperty(Scope scope, String name);
}
