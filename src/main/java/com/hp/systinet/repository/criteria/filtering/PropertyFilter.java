package com.hp.systinet.repository.criteria.filtering;

/**
 * Passes the artifacts whose property has the given value.
 */
public class PropertyFilter extends ArtifactFilter {

    private final String propertyName;

    private final Object value;

    /**
     * @param propertyName the property
     * @param value        the value the property must have
     */
    public PropertyFilter(String propertyName, Object value) {
        this.propertyName = propertyName;
        this.value = value;
    }

    /** Returns the property. */
    public String getPropertyName() {
        return propertyName;
    }

    /** Returns the value the property must have. */
    public Object getValue() {
        return value;
    }
}
