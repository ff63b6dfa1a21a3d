package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * Identifier bag value type (its content is not used by this module; all bags are equal).
 */
public class IdentifierBag implements SinglePropertyValue {
    private static final long serialVersionUID = 5017233188423917205L;

    public boolean equals(Object o) {
        return o instanceof IdentifierBag;
    }

    public int hashCode() {
        return IdentifierBag.class.hashCode();
    }
}
