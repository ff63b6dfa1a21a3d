package com.hp.systinet.repository.properties;

import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Map;
import java.util.Set;

/**
 * Keeps the simple property values of artifacts in their own store.
 */
public interface PropertiesService {

    /**
     * Stores the simple (non-relationship, non-system, non-category) property values by name for the head row
     * and the history row of an artifact; typeNames are the decapitalized simple names of the property type
     * classes of the artifact type.
     */
    void update(Map<String, PropertyValue> values, Set<String> typeNames, Long headLocalId, Long revisionLocalId);

    /** Removes every stored property value of the artifact. */
    void purge(Uuid uuid);
}
