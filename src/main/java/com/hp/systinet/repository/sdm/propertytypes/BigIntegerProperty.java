package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.math.BigInteger;

/**
 * BigInteger property value (e.g. the data checksum of a data-carrying artifact).
 */
public class BigIntegerProperty implements SinglePropertyValue {
    private static final long serialVersionUID = 2871543025541218371L;

    private final BigInteger value;

    public BigIntegerProperty(BigInteger value) {
        this.value = value;
    }

    public BigInteger getValue() {
        return value;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        BigInteger other = ((BigIntegerProperty) o).value;
        return (value == null) ? other == null : value.equals(other);
    }

    public int hashCode() {
        return (value != null) ? value.hashCode() : 0;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
