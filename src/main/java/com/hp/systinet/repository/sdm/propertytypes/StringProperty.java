package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.support.AbstractSimpleProperty;

/**
 * String property value.
 */
public class StringProperty extends AbstractSimpleProperty<String> {
    private static final long serialVersionUID = 1480379402215640938L;

    public StringProperty(String value) {
        super(value);
    }
}
