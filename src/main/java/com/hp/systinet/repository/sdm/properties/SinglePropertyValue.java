package com.hp.systinet.repository.sdm.properties;

/**
 * One value of a property (the value of a single-valued property or one element of a multi-valued one).
 */
public interface SinglePropertyValue extends PropertyValue {
}
