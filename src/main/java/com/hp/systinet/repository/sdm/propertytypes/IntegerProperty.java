package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * Integer property value (e.g. the data length of a data-carrying artifact).
 */
public class IntegerProperty implements SinglePropertyValue {
    private static final long serialVersionUID = -8113400629470151726L;

    private final Integer value;

    public IntegerProperty(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Integer other = ((IntegerProperty) o).value;
        return (value == null) ? other == null : value.equals(other);
    }

    public int hashCode() {
        return (value != null) ? value.hashCode() : 0;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
