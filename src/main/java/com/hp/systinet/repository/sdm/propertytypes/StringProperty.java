package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * String property value.
 */
public class StringProperty implements SinglePropertyValue {
    private static final long serialVersionUID = 1480379402215640938L;

    private final String value;

    public StringProperty(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        String other = ((StringProperty) o).value;
        return (value == null) ? other == null : value.equals(other);
    }

    public int hashCode() {
        return (value != null) ? value.hashCode() : 0;
    }

    public String toString() {
        return value;
    }
}
