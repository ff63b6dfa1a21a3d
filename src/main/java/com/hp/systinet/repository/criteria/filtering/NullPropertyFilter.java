package com.hp.systinet.repository.criteria.filtering;

/**
 * Passes the artifacts whose property is null (no value), or, with isNull false, is not null.
 */
public class NullPropertyFilter extends ArtifactFilter {

    private final String propertyName;

    private final boolean isNull;

    /**
     * @param propertyName the property
     * @param isNull       true: the property must be null; false: it must not be null
     */
    public NullPropertyFilter(String propertyName, boolean isNull) {
        this.propertyName = propertyName;
        this.isNull = isNull;
    }

    /** Returns the property. */
    public String getPropertyName() {
        return propertyName;
    }

    /** True: the property must be null; false: it must not be null. */
    public boolean isNull() {
        return isNull;
    }
}
