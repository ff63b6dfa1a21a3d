package com.hp.systinet.repository.sdm.desc;

/**
 * Cardinality of a property: whether it holds several values and whether a value is required.
 */
public enum PropertyCardinality {
    OPTIONAL(false, false),
    REQUIRED(true, false),
    OPTIONAL_MULTIPLE(false, true),
    REQUIRED_MULTIPLE(true, true);

    private final boolean required;
    private final boolean multiple;

    PropertyCardinality(boolean required, boolean multiple) {
        this.required = required;
        this.multiple = multiple;
    }

    /**
     * @return true for a multi-valued property
     */
    public boolean isMultiple() {
        return multiple;
    }

    /**
     * @return true if the property must have a value
     */
    public boolean isRequired() {
        return required;
    }
}
