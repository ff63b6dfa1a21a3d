package com.hp.systinet.repository.sdm.desc;

import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * Metadata of one property of an artifact type.
 */
public interface PropertyDescriptor {

    /**
     * @return property name, the key of the property on artifacts (same as {@link #getPropertyName()})
     */
    String getSdmName();

    /**
     * @return property name, the key of the property on artifacts (same as {@link #getSdmName()})
     */
    String getPropertyName();

    /**
     * @return cardinality (multiple, required) of the property
     */
    PropertyCardinality getPropertyCardinality();

    /**
     * @return true for a relationship property (incoming or outgoing)
     */
    boolean isRelationship();

    /**
     * @return true for the incoming (inverse) side of a relationship
     */
    boolean isIncomingRelationship();

    /**
     * @return descriptor of the opposite direction of a relationship property, null for other properties
     */
    PropertyDescriptor getInversePropertyDescriptor();

    /**
     * @return a new empty value of the property type (a Relation subclass for relationships)
     */
    SinglePropertyValue newSingleValue();

    /**
     * @return kind of the property
     */
    PropertyKind getPropertyKind();

    /**
     * @return taxonomy URI of a category property, null for other properties
     */
    String getTaxonomyUri();

    /**
     * @return true for system properties (names starting with "_")
     */
    boolean isSystemProperty();

    /**
     * @return type of the values of the property
     */
    PropertyTypeDescriptor getPropertyTypeDescriptor();

    /**
     * @return default single value of the property (a SinglePropertyValue), or null when none
     */
    PropertyValue getDefaultValue();

    /**
     * @return default value of a multi-valued property (a MultiplePropertyValue), or null when none
     */
    PropertyValue getDefaultMultipleValue();
}
