package com.hp.systinet.platform.sdm.impl;

import com.hp.systinet.repository.sdm.desc.PropertyCardinality;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.desc.PropertyTypeDescriptor;
import com.hp.systinet.repository.sdm.exceptions.SdmException;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.support.MultiplePropertyValueImpl;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;

import java.lang.reflect.Constructor;
import java.util.Collections;

/**
 * Property of an artifact type as read from the SDM model; it is also the descriptor of its own value type.
 */
public class PropertyDescriptorImpl implements PropertyDescriptor, PropertyTypeDescriptor {

    /** value of the relationship attribute of an incoming relationship */
    public static final String INCOMING = "incoming";

    private final String name;
    private final Class<?> valueClass;
    private final PropertyCardinality cardinality;
    private final String relationship;
    private final String inverseName;
    private final String taxonomyUri;
    private final String defaultText;
    private PropertyDescriptor inverse;

    /**
     * @param name property name
     * @param valueClass class of the single values
     * @param cardinality cardinality
     * @param relationship "outgoing", {@link #INCOMING} or null for other properties
     * @param inverseName name of the inverse relationship property, or null
     * @param taxonomyUri taxonomy URI of a category property, or null
     * @param defaultText text of the default value (the value class takes it in its String constructor), or null
     */
    public PropertyDescriptorImpl(String name, Class<?> valueClass, PropertyCardinality cardinality,
                                  String relationship, String inverseName, String taxonomyUri, String defaultText) {
        this.name = name;
        this.valueClass = valueClass;
        this.cardinality = cardinality;
        this.relationship = relationship;
        this.inverseName = inverseName;
        this.taxonomyUri = taxonomyUri;
        this.defaultText = defaultText;
    }

    String getInverseName() {
        return inverseName;
    }

    void setInversePropertyDescriptor(PropertyDescriptor inverse) {
        this.inverse = inverse;
    }

    public String getSdmName() {
        return name;
    }

    public String getPropertyName() {
        return name;
    }

    public PropertyCardinality getPropertyCardinality() {
        return cardinality;
    }

    public boolean isRelationship() {
        return relationship != null;
    }

    public boolean isIncomingRelationship() {
        return INCOMING.equals(relationship);
    }

    public PropertyDescriptor getInversePropertyDescriptor() {
        return inverse;
    }

    /**
     * Creates a value through the no-arg constructor of the value class, or else through its one-argument
     * constructor given "" (String parameter) or null.
     * @return the new value, null when the value class is not a SinglePropertyValue (system properties)
     */
    public SinglePropertyValue newSingleValue() {
        if (!SinglePropertyValue.class.isAssignableFrom(valueClass)) {
            return null;
        }
        try {
            Constructor<?> oneArg = null;
            for (Constructor<?> c : valueClass.getConstructors()) {
                if (c.getParameterTypes().length == 0) {
                    return (SinglePropertyValue) c.newInstance();
                }
                if (c.getParameterTypes().length == 1) {
                    oneArg = c;
                }
            }
            if (oneArg != null) {
                Object arg = (oneArg.getParameterTypes()[0] == String.class) ? "" : null;
                return (SinglePropertyValue) oneArg.newInstance(arg);
            }
        } catch (ReflectiveOperationException e) {
            throw new SdmException(new L10nSdm("sdm_value_not_created").arg(name).arg(valueClass.getName()), e);
        }
        throw new SdmException(new L10nSdm("sdm_value_not_created").arg(name).arg(valueClass.getName()));
    }

    public PropertyKind getPropertyKind() {
        if (isRelationship()) {
            return PropertyKind.RELATIONSHIP;
        }
        if (Category.class.isAssignableFrom(valueClass)) {
            return PropertyKind.CATEGORY;
        }
        if (CategoryBag.class.isAssignableFrom(valueClass) || IdentifierBag.class.isAssignableFrom(valueClass)) {
            return PropertyKind.COMPOUND;
        }
        return PropertyKind.PRIMITIVE;
    }

    public String getTaxonomyUri() {
        return taxonomyUri;
    }

    public boolean isSystemProperty() {
        return name.startsWith("_");
    }

    public PropertyTypeDescriptor getPropertyTypeDescriptor() {
        return this;
    }

    public Class<?> getPropertyTypeClass() {
        return valueClass;
    }

    public PropertyValue getDefaultValue() {
        if (defaultText == null) {
            return null;
        }
        try {
            return (PropertyValue) valueClass.getConstructor(String.class).newInstance(defaultText);
        } catch (ReflectiveOperationException e) {
            throw new SdmException(new L10nSdm("sdm_value_not_created").arg(name).arg(valueClass.getName()), e);
        }
    }

    /**
     * @return a multiple value holding the default value, or null when there is no default
     */
    public PropertyValue getDefaultMultipleValue() {
        PropertyValue value = getDefaultValue();
        if (value == null) {
            return null;
        }
        return new MultiplePropertyValueImpl(Collections.singletonList((SinglePropertyValue) value));
    }

    public String toString() {
        return name;
    }
}
