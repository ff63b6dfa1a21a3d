package com.hp.systinet.repository.events;

import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.PropertyValue;

/**
 * Creates the change info of a property from its old and new value.
 */
public interface ChangePropertyInfoFactory {

    /**
     * @param propertyDescriptor descriptor of the property
     * @param oldVal the value before the update
     * @param newVal the value after the update
     * @return the change info
     */
    ChangePropertyInfo create(PropertyDescriptor propertyDescriptor, PropertyValue oldVal, PropertyValue newVal);
}
