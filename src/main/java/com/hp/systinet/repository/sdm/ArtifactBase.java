package com.hp.systinet.repository.sdm;

import com.hp.systinet.lang.ExecutableParametrized;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.util.PropertyFilters;

import java.util.Date;
import java.util.List;

/**
 * Root of all artifacts. Properties are accessed by their sdm name; system properties (names starting with "_")
 * have their own getters.
 */
public interface ArtifactBase {

    /**
     * @return descriptor of the artifact type
     */
    ArtifactDescriptor getArtifactDescriptor();

    /**
     * @return value of the "name" property
     */
    String getName();

    Uuid get_uuid();

    void set_uuid(Uuid uuid);

    /**
     * @return artifact type name, e.g. "personArtifact"
     */
    String get_artifactSdmName();

    /**
     * @return id of the model of the artifact type
     */
    String get_modelId();

    /**
     * @return encoded owner principal
     */
    String get_owner();

    String get_domainId();

    Integer get_revision();

    Date get_revisionTimestamp();

    /**
     * @return optimistic-lock timestamp of the artifact
     */
    Date get_changeTimestamp();

    boolean is_deleted();

    /**
     * @return time slice the artifact was read at, or null
     */
    Date get_sliceTime();

    /**
     * @param propertyName property name (sdm or system name)
     * @return true if the property is loaded or set (possibly to null)
     */
    boolean isPropertyInitialized(String propertyName);

    /**
     * @param propertyName property name
     * @return value of the property, null when unset
     */
    PropertyValue getProperty(String propertyName);

    /**
     * Sets a property value (single, multiple or null).
     * @param propertyName property name
     * @param value new value
     */
    void setProperty(String propertyName, PropertyValue value);

    /**
     * Sets the values of a multi-valued property.
     * @param propertyName property name
     * @param values new values
     */
    void setMultipleProperty(String propertyName, List<? extends SinglePropertyValue> values);

    /**
     * Initialises a multi-valued property to an empty value.
     * @param propertyName property name
     */
    void initProperty(String propertyName);

    /**
     * @param propertyName name of a single-valued relationship property
     * @return the relation, or null
     */
    Relation getRelationProperty(String propertyName);

    /**
     * @param propertyName name of a multi-valued relationship property
     * @return the live list of the relations of the property
     */
    List<Relation> getMultiRelationProperty(String propertyName);

    /**
     * @return all relation values of all properties (incoming and outgoing)
     */
    List<Relation> getRelations();

    /**
     * Calls the callback for every single value of the properties accepted by the filter.
     * @param filter property filter
     * @param callback callback called with each value
     */
    void foreachProperty(PropertyFilters.Filter filter, ExecutableParametrized<Void, SinglePropertyValue> callback);
}
