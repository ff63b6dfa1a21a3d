package com.hp.systinet.repository.sdm.properties;

import java.util.List;

/**
 * Value of a multi-valued property: an ordered list of single values.
 */
public interface MultiplePropertyValue extends PropertyValue {

    /**
     * @return the live list of the values (never null)
     */
    List<SinglePropertyValue> getValues();

    /**
     * Replaces the values.
     * @param values new values
     */
    void setValues(List<SinglePropertyValue> values);

    /**
     * Appends a value.
     * @param value value to append
     */
    void add(SinglePropertyValue value);
}
