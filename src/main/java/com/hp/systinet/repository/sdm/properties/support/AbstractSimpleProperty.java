package com.hp.systinet.repository.sdm.properties.support;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.io.Serializable;

/**
 * Single property value wrapping one plain value; equal when of the same class with an equal value.
 */
public abstract class AbstractSimpleProperty<T extends Serializable> implements SinglePropertyValue {
    private static final long serialVersionUID = 6320476113187356045L;

    private final T value;

    protected AbstractSimpleProperty(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        Object other = ((AbstractSimpleProperty<?>) o).value;
        return (value == null) ? other == null : value.equals(other);
    }

    public int hashCode() {
        return (value != null) ? value.hashCode() : 0;
    }

    public String toString() {
        return (value != null) ? value.toString() : null;
    }
}
