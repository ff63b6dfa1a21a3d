package com.hp.systinet.repository.sdm.desc;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Metadata of an artifact type: its name, super type, subtypes, properties and annotations.
 */
public interface ArtifactDescriptor {

    /**
     * @return artifact type name, e.g. "personArtifact" (same as {@link #getArtifactSdmName()})
     */
    String getSdmName();

    /**
     * @return artifact type name, e.g. "personArtifact"; "artifactBase" for the root (same as {@link #getSdmName()})
     */
    String getArtifactSdmName();

    /**
     * @return descriptor of the super type, null for the root type
     */
    ArtifactDescriptor getExtendedArtifactDescriptor();

    /**
     * @return all transitive subtypes of this type
     */
    Set<ArtifactDescriptor> getChildrenArtifacts();

    /**
     * @param propertyName property name
     * @return true if the type (or a super type) defines the property
     */
    boolean isPropertyDefined(String propertyName);

    /**
     * @param propertyName property name
     * @return descriptor of the property, null if it is not defined
     */
    PropertyDescriptor getPropertyDescriptor(String propertyName);

    /**
     * @return all properties of the type (inherited and own, system properties and relationships included)
     */
    List<PropertyDescriptor> enumerateProperties();

    /**
     * @param incoming true for the incoming relationship properties, false for the outgoing ones
     * @return relationship properties of the given direction
     */
    List<PropertyDescriptor> enumerateRelations(boolean incoming);

    /**
     * @return category properties of the type (those with a taxonomy URI)
     */
    List<PropertyDescriptor> enumerateCategories();

    /**
     * @return id of the model defining the type: "sys" for system types, otherwise e.g. "public"
     */
    String getModelId();

    /**
     * @return true for an abstract type (no artifacts of exactly this type)
     */
    boolean isAbstract();

    /**
     * @param artifactSdmName artifact type name
     * @return true if this type is the given type or one of its transitive subtypes
     */
    boolean isInstanceOfArtifactSdmType(String artifactSdmName);

    /**
     * @return SDM annotations of the type, e.g. "sdm.artifact.topLevelDomain" = "true"
     */
    Map<String, String> getAnnotations();
}
