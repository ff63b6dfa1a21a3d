package com.hp.systinet.repository.util;

import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

/**
 * Filters of the properties of an artifact type, for {@code ArtifactBase.foreachProperty}.
 */
public final class PropertyFilters {

    /**
     * Selects properties by their descriptor.
     */
    public interface Filter {

        /** Returns true when the property is selected. */
        boolean accept(PropertyDescriptor pd);
    }

    /** Selects the incoming relationship properties. */
    public static final Filter RELATIONS_INCOMING_PROPERTY_FILTER = new Filter() {
        public boolean accept(PropertyDescriptor pd) {
            return pd.isRelationship() && pd.isIncomingRelationship();
        }
    };

    private PropertyFilters() {
    }
}
