package com.hp.systinet.repository.sdm.properties;

import com.hp.systinet.repository.sdm.exceptions.InvalidPropertyContentException;

/**
 * Optional mixin of single property values that can check their own content.
 */
public interface PropertyValidator {

    /**
     * Checks the content of the value.
     * @param propertyName sdm name of the property holding the value
     * @throws InvalidPropertyContentException when the content is invalid
     */
    void validate(String propertyName) throws InvalidPropertyContentException;
}
