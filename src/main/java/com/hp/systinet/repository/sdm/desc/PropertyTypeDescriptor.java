package com.hp.systinet.repository.sdm.desc;

/**
 * Type of the values of a property.
 */
public interface PropertyTypeDescriptor {

    /**
     * @return class of the single values of the property (e.g. StringProperty.class); its decapitalized simple name
     * is the type key used by the properties service
     */
    Class<?> getPropertyTypeClass();
}
