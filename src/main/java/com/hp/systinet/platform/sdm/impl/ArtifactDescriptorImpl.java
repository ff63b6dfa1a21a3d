package com.hp.systinet.platform.sdm.impl;

import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Artifact type as read from the SDM model. It holds the properties of its super types (first) and its own, and
 * registers itself as a descendant of all its super types, so super types must be created first.
 */
public class ArtifactDescriptorImpl implements ArtifactDescriptor {

    private final String sdmName;
    private final String modelId;
    private final boolean abstractType;
    private final String collectionName;
    private final Class<? extends AbstractArtifactBase> artifactClass;
    private final Map<String, String> annotations;
    private final ArtifactDescriptorImpl extended;
    private final Map<String, PropertyDescriptor> properties = new LinkedHashMap<String, PropertyDescriptor>();
    private final Set<ArtifactDescriptor> children = new LinkedHashSet<ArtifactDescriptor>();

    /**
     * @param sdmName type name
     * @param modelId id of the model of the type
     * @param abstractType true for an abstract type
     * @param collectionName name of the collection of the type, or null
     * @param artifactClass runtime class of the artifacts of the type
     * @param annotations SDM annotations of the type
     * @param extended super type, null for the root
     * @param ownProperties properties the type declares
     */
    public ArtifactDescriptorImpl(String sdmName, String modelId, boolean abstractType, String collectionName,
                                  Class<? extends AbstractArtifactBase> artifactClass, Map<String, String> annotations,
                                  ArtifactDescriptorImpl extended, List<PropertyDescriptor> ownProperties) {
        this.sdmName = sdmName;
        this.modelId = modelId;
        this.abstractType = abstractType;
        this.collectionName = collectionName;
        this.artifactClass = artifactClass;
        this.annotations = Collections.unmodifiableMap(new LinkedHashMap<String, String>(annotations));
        this.extended = extended;
        if (extended != null) {
            properties.putAll(extended.properties);
        }
        for (PropertyDescriptor pd : ownProperties) {
            properties.put(pd.getPropertyName(), pd);
        }
        for (ArtifactDescriptorImpl ancestor = extended; ancestor != null; ancestor = ancestor.extended) {
            ancestor.children.add(this);
        }
    }

    /**
     * @return name of the collection of the type, null when it has none
     */
    public String getCollectionName() {
        return collectionName;
    }

    /**
     * @return runtime class of the artifacts of the type
     */
    public Class<? extends AbstractArtifactBase> getArtifactClass() {
        return artifactClass;
    }

    public String getSdmName() {
        return sdmName;
    }

    public String getArtifactSdmName() {
        return sdmName;
    }

    public ArtifactDescriptor getExtendedArtifactDescriptor() {
        return extended;
    }

    public Set<ArtifactDescriptor> getChildrenArtifacts() {
        return Collections.unmodifiableSet(children);
    }

    public boolean isPropertyDefined(String propertyName) {
        return properties.containsKey(propertyName);
    }

    public PropertyDescriptor getPropertyDescriptor(String propertyName) {
        return properties.get(propertyName);
    }

    public List<PropertyDescriptor> enumerateProperties() {
        return new ArrayList<PropertyDescriptor>(properties.values());
    }

    public List<PropertyDescriptor> enumerateRelations(boolean incoming) {
        List<PropertyDescriptor> relations = new ArrayList<PropertyDescriptor>();
        for (PropertyDescriptor pd : properties.values()) {
            if (pd.isRelationship() && pd.isIncomingRelationship() == incoming) {
                relations.add(pd);
            }
        }
        return relations;
    }

    /**
     * @return properties whose values are categories or category bags
     */
    public List<PropertyDescriptor> enumerateCategories() {
        List<PropertyDescriptor> categories = new ArrayList<PropertyDescriptor>();
        for (PropertyDescriptor pd : properties.values()) {
            if (pd.getPropertyKind() == PropertyKind.CATEGORY
                    || CategoryBag.class.isAssignableFrom(pd.getPropertyTypeDescriptor().getPropertyTypeClass())) {
                categories.add(pd);
            }
        }
        return categories;
    }

    public String getModelId() {
        return modelId;
    }

    public boolean isAbstract() {
        return abstractType;
    }

    public boolean isInstanceOfArtifactSdmType(String artifactSdmName) {
        for (ArtifactDescriptorImpl d = this; d != null; d = d.extended) {
            if (d.sdmName.equals(artifactSdmName)) {
                return true;
            }
        }
        return false;
    }

    public Map<String, String> getAnnotations() {
        return annotations;
    }

    public String toString() {
        return sdmName;
    }
}
