package com.hp.systinet.repository.sdm.properties;

/**
 * Identifier of an artifact as a property value; the same concept as {@link com.hp.systinet.lang.Uuid}.
 */
public class Uuid extends com.hp.systinet.lang.Uuid implements SinglePropertyValue {
    private static final long serialVersionUID = -3172395104739823465L;

    public Uuid(String value) {
        super(value);
    }
}
