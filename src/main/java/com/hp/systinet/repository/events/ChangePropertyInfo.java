package com.hp.systinet.repository.events;

import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.List;

/**
 * Change of one property made by an update: old and new value and the single values added and removed.
 */
public interface ChangePropertyInfo {

    /** @return sdm name of the property */
    String getPropertyName();

    /** @return true if the value changed */
    boolean isPropertyChanged();

    /** @return the value before the update */
    PropertyValue getOldValue();

    /** @return the value after the update */
    PropertyValue getNewValue();

    /** @return the single values present after the update but not before */
    List<SinglePropertyValue> getAddedValues();

    /** @return the single values present before the update but not after */
    List<SinglePropertyValue> getRemovedValues();
}
