package com.hp.systinet.lang;

import java.io.Serializable;

/**
 * Universally unique identifier held as its string form; two Uuids are equal when their strings are equal.
 */
public class Uuid implements Serializable {
    private static final long serialVersionUID = -5083406426370218557L;

    private final String value;

    public Uuid(String value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return (o instanceof Uuid) && value.equals(((Uuid) o).value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value;
    }
}
