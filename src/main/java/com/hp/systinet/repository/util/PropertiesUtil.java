package com.hp.systinet.repository.util;

import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Conversions of property values.
 */
public final class PropertiesUtil {

    private PropertiesUtil() {
    }

    /**
     * Returns the uuid of the string form, or null for null.
     */
    public static Uuid toUuid(String uuid) {
        return uuid == null ? null : new Uuid(uuid);
    }
}
