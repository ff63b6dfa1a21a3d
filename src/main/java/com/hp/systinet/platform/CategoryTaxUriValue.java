package com.hp.systinet.platform;

import java.io.Serializable;

/**
 * A category of an artifact as (taxonomy URI, value); equal to another with the same URI and value.
 */
public class CategoryTaxUriValue implements Serializable {
    private static final long serialVersionUID = 7715203580893960741L;

    private final String taxonomyUri;

    private final String value;

    public CategoryTaxUriValue(String taxonomyUri, String value) {
        this.taxonomyUri = taxonomyUri;
        this.value = value;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CategoryTaxUriValue)) {
            return false;
        }
        CategoryTaxUriValue other = (CategoryTaxUriValue) o;
        return eq(taxonomyUri, other.taxonomyUri) && eq(value, other.value);
    }

    public int hashCode() {
        return 31 * (taxonomyUri == null ? 0 : taxonomyUri.hashCode()) + (value == null ? 0 : value.hashCode());
    }

    public String toString() {
        return taxonomyUri + "#" + value;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
