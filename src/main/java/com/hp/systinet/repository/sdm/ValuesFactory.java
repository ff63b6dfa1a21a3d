package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Creates property values.
 */
public interface ValuesFactory {

    /**
     * @return a fresh, unique artifact Uuid
     */
    Uuid newUuid();
}
