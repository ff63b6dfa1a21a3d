package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.support.AbstractSimpleProperty;

import java.math.BigInteger;

/**
 * BigInteger property value (e.g. the data checksum of a data-carrying artifact).
 */
public class BigIntegerProperty extends AbstractSimpleProperty<BigInteger> {
    private static final long serialVersionUID = 2871543025541218371L;

    public BigIntegerProperty(BigInteger value) {
        super(value);
    }
}
