package com.hp.systinet.repository.sdm.properties;

import java.io.Serializable;

/**
 * Root of all artifact property values. Implementations have value equality
 * (equals/hashCode), which is used for change detection.
 */
public interface PropertyValue extends Serializable {
}
