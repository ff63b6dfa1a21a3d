package com.hp.systinet.repository.structures;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Selects the properties of an artifact that an operation loads, fetches or updates.
 * A selector either names its properties or is one of the constants {@link #ALL_PROPERTIES}
 * and {@link #NO_RELATIONS}; {@link #evaluatePropertiesNames(ArtifactDescriptor)} gives the
 * names it selects for a given artifact type. Instances are immutable.
 */
public class ArtifactPartSelector {

    /** Selects every property of the artifact type except its relationships. */
    public static final ArtifactPartSelector NO_RELATIONS = new ArtifactPartSelector(Kind.NO_RELATIONS, null);

    /** Selects every property of the artifact type, relationships included. */
    public static final ArtifactPartSelector ALL_PROPERTIES = new ArtifactPartSelector(Kind.ALL_PROPERTIES, null);

    private enum Kind { NAMED, NO_RELATIONS, ALL_PROPERTIES }

    private final Kind kind;

    private final List<String> propertyNames;

    /**
     * Creates a selector of the named properties.
     *
     * @param propertyNames names of the selected properties
     */
    public ArtifactPartSelector(String... propertyNames) {
        this(Kind.NAMED, Arrays.asList(propertyNames));
    }

    /**
     * Creates a selector of the named properties.
     *
     * @param propertyNames names of the selected properties
     */
    public ArtifactPartSelector(List<String> propertyNames) {
        this(Kind.NAMED, propertyNames);
    }

    private ArtifactPartSelector(Kind kind, List<String> propertyNames) {
        this.kind = kind;
        if (propertyNames == null) {
            this.propertyNames = Collections.emptyList();
        } else {
            this.propertyNames = Collections.unmodifiableList(new ArrayList<String>(propertyNames));
        }
    }

    /**
     * Returns the names of the properties this selector selects on the given artifact type: all its
     * properties for {@link #ALL_PROPERTIES}, all its non-relationship properties for {@link #NO_RELATIONS},
     * otherwise the given names (in their order, without repeats) that the type defines.
     *
     * @param artifactDescriptor the artifact type
     * @return a new list of property names
     */
    public List<String> evaluatePropertiesNames(ArtifactDescriptor artifactDescriptor) {
        List<String> names = new ArrayList<String>();
        if (kind == Kind.NAMED) {
            for (String name : propertyNames) {
                if (!names.contains(name) && artifactDescriptor.isPropertyDefined(name)) {
                    names.add(name);
                }
            }
        } else {
            for (PropertyDescriptor pd : artifactDescriptor.enumerateProperties()) {
                if (kind == Kind.ALL_PROPERTIES || !pd.isRelationship()) {
                    names.add(pd.getPropertyName());
                }
            }
        }
        return names;
    }
}
