package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.support.AbstractSimpleProperty;

/**
 * Integer property value (e.g. the data length of a data-carrying artifact).
 */
public class IntegerProperty extends AbstractSimpleProperty<Integer> {
    private static final long serialVersionUID = -8113400629470151726L;

    public IntegerProperty(Integer value) {
        super(value);
    }
}
