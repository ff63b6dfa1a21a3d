package com.hp.systinet.repository.sdm;

import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

/**
 * Registry of the properties of the SDM model by global name.
 */
public interface PropertyRegistry {

    /**
     * @param propertyName global property name (as stored on relations)
     * @return descriptor of the property, null if unknown
     */
    PropertyDescriptor getPropertyDescriptor(String propertyName);
}
