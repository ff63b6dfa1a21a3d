package com.hp.systinet.configuration.impl;

import com.hp.systinet.configuration.ConfigurationFacade;
import com.hp.systinet.configuration.scope.Scope;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * {@link ConfigurationFacade} over the settings file <code>configuration.properties</code> on the class path.
 * Property names already carry their scope (e.g. "shared.security.defaultOwner#&lt;domainId&gt;#&lt;sdmName&gt;"),
 * so the scope does not change the lookup.
 */
public class ConfigurationFacadeImpl implements ConfigurationFacade {

    private static final String SETTINGS = "configuration.properties";

    private final Properties properties = new Properties();

    public ConfigurationFacadeImpl() {
        InputStream in = ConfigurationFacadeImpl.class.getClassLoader().getResourceAsStream(SETTINGS);
        try {
            if (in == null) {
                throw new FileNotFoundException(SETTINGS);
            }
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object getProperty(Scope scope, String name) {
        return properties.getProperty(name);
    }
}
