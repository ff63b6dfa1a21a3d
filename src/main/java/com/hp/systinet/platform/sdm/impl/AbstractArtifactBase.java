package com.hp.systinet.platform.sdm.impl;

import com.hp.systinet.lang.ExecutableParametrized;
import com.hp.systinet.platform.sdm.ReadonlyPropertiesSetter;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.exceptions.SdmException;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.properties.support.AbstractRelation;
import com.hp.systinet.repository.sdm.properties.support.MultiplePropertyValueImpl;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.util.PropertyFilters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Artifact holding all its properties by name in one map: system properties (names starting with "_") as plain
 * objects, the other properties as {@link PropertyValue}s. A property is initialized when its name is in the map
 * (its value may be null). The map is what gets persisted; the descriptor is set by whoever creates the object.
 */
public abstract class AbstractArtifactBase implements ArtifactBase, ReadonlyPropertiesSetter, Serializable {
    private static final long serialVersionUID = -7025316942787453170L;

    public static final String NAME = "name";
    public static final String UUID = "_uuid";
    public static final String ARTIFACT_SDM_NAME = "_artifactSdmName";
    public static final String DOMAIN_ID = "_domainId";
    public static final String OWNER = "_owner";
    public static final String REVISION = "_revision";
    public static final String REVISION_TIMESTAMP = "_revisionTimestamp";
    public static final String CHANGE_TIMESTAMP = "_changeTimestamp";
    public static final String DELETED = "_deleted";
    public static final String REVISION_CREATOR = "_revisionCreator";
    public static final String LAST_DATA_REVISION = "_lastDataRevision";
    public static final String MODEL_ID = "_modelId";
    public static final String LOCAL_ID = "_localId";
    public static final String PRESENT_ID = "_presentId";
    public static final String SLICE_TIME = "_sliceTime";
    public static final String LIFECYCLE_VIEW = "_lifecycleView";
    public static final String LIFECYCLE_ROOT_UUID = "_lifecycleRootUuid";

    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    private transient ArtifactDescriptor artifactDescriptor;

    public ArtifactDescriptor getArtifactDescriptor() {
        return artifactDescriptor;
    }

    public void setArtifactDescriptor(ArtifactDescriptor artifactDescriptor) {
        this.artifactDescriptor = artifactDescriptor;
    }

    /**
     * @return the live map of all properties (system and regular) by name
     */
    public Map<String, Object> getPropertyMap() {
        return properties;
    }

    /**
     * Writes any property, system ones included, bypassing read-only checks; the property becomes initialized
     * (a null value clears it to null).
     * @param propertyName property name
     * @param value new value
     */
    public void setSystemProperty(String propertyName, Object value) {
        properties.put(propertyName, value);
    }

    public boolean isPropertyInitialized(String propertyName) {
        return properties.containsKey(propertyName);
    }

    public PropertyValue getProperty(String propertyName) {
        Object value = properties.get(propertyName);
        return (value instanceof PropertyValue) ? (PropertyValue) value : null;
    }

    public void setProperty(String propertyName, PropertyValue value) {
        if (artifactDescriptor != null && !artifactDescriptor.isPropertyDefined(propertyName)) {
            throw new SdmException(new L10nSdm("sdm_property_not_defined").arg(propertyName).arg(get_artifactSdmName()));
        }
        if (value instanceof AbstractRelation) {
            ((AbstractRelation) value).setName(propertyName);
        } else if (value instanceof MultiplePropertyValue) {
            nameRelations(propertyName, ((MultiplePropertyValue) value).getValues());
        }
        properties.put(propertyName, value);
    }

    public void setMultipleProperty(String propertyName, List<? extends SinglePropertyValue> values) {
        if (values == null) {
            properties.put(propertyName, null);
            return;
        }
        setProperty(propertyName, new MultiplePropertyValueImpl(values));
    }

    public void initProperty(String propertyName) {
        properties.put(propertyName, new MultiplePropertyValueImpl());
    }

    public Relation getRelationProperty(String propertyName) {
        Object value = properties.get(propertyName);
        return (value instanceof Relation) ? (Relation) value : null;
    }

    @SuppressWarnings("unchecked")
    public List<Relation> getMultiRelationProperty(String propertyName) {
        Object value = properties.get(propertyName);
        if (value instanceof MultiplePropertyValue) {
            return (List<Relation>) (List<?>) ((MultiplePropertyValue) value).getValues();
        }
        List<Relation> list = new ArrayList<Relation>();
        if (value instanceof Relation) {
            list.add((Relation) value);
        }
        return list;
    }

    public List<Relation> getRelations() {
        List<Relation> relations = new ArrayList<Relation>();
        for (Object value : properties.values()) {
            if (value instanceof Relation) {
                relations.add((Relation) value);
            } else if (value instanceof MultiplePropertyValue) {
                for (SinglePropertyValue spv : ((MultiplePropertyValue) value).getValues()) {
                    if (spv instanceof Relation) {
                        relations.add((Relation) spv);
                    }
                }
            }
        }
        return relations;
    }

    public void foreachProperty(PropertyFilters.Filter filter, ExecutableParametrized<Void, SinglePropertyValue> callback) {
        if (artifactDescriptor == null) {
            return;
        }
        for (PropertyDescriptor pd : artifactDescriptor.enumerateProperties()) {
            if (!filter.accept(pd)) {
                continue;
            }
            Object value = properties.get(pd.getPropertyName());
            if (value instanceof SinglePropertyValue) {
                callback.execute((SinglePropertyValue) value);
            } else if (value instanceof MultiplePropertyValue) {
                for (SinglePropertyValue spv : new ArrayList<SinglePropertyValue>(((MultiplePropertyValue) value).getValues())) {
                    if (spv != null) {
                        callback.execute(spv);
                    }
                }
            }
        }
    }

    public String getName() {
        return getStringValue(NAME);
    }

    public Uuid get_uuid() {
        return (Uuid) properties.get(UUID);
    }

    public void set_uuid(Uuid uuid) {
        properties.put(UUID, uuid);
    }

    public String get_artifactSdmName() {
        return (String) properties.get(ARTIFACT_SDM_NAME);
    }

    public String get_modelId() {
        return (String) properties.get(MODEL_ID);
    }

    public String get_owner() {
        return (String) properties.get(OWNER);
    }

    public void set_owner(String owner) {
        properties.put(OWNER, owner);
    }

    public String get_domainId() {
        return (String) properties.get(DOMAIN_ID);
    }

    public void set_domainId(String domainId) {
        properties.put(DOMAIN_ID, domainId);
    }

    public Integer get_revision() {
        return (Integer) properties.get(REVISION);
    }

    public void set_revision(int revision) {
        properties.put(REVISION, Integer.valueOf(revision));
    }

    public Date get_revisionTimestamp() {
        return (Date) properties.get(REVISION_TIMESTAMP);
    }

    public void set_revisionTimestamp(Date revisionTimestamp) {
        properties.put(REVISION_TIMESTAMP, revisionTimestamp);
    }

    public Date get_changeTimestamp() {
        return (Date) properties.get(CHANGE_TIMESTAMP);
    }

    public void set_changeTimestamp(Date changeTimestamp) {
        properties.put(CHANGE_TIMESTAMP, changeTimestamp);
    }

    public boolean is_deleted() {
        return Boolean.TRUE.equals(properties.get(DELETED));
    }

    public void set_deleted(boolean deleted) {
        properties.put(DELETED, Boolean.valueOf(deleted));
    }

    public void set_revisionCreator(String revisionCreator) {
        properties.put(REVISION_CREATOR, revisionCreator);
    }

    public void set_lastDataRevision(int lastDataRevision) {
        properties.put(LAST_DATA_REVISION, Integer.valueOf(lastDataRevision));
    }

    /**
     * @return database id of the artifact row
     */
    public Long get_localId() {
        return (Long) properties.get(LOCAL_ID);
    }

    /**
     * @return database id of the present (head) row when this object is a historical revision, else null
     */
    public Long get_presentId() {
        return (Long) properties.get(PRESENT_ID);
    }

    public Date get_sliceTime() {
        return (Date) properties.get(SLICE_TIME);
    }

    /**
     * @param propertyName name of a single-valued string property
     * @return its value, or null
     */
    protected String getStringValue(String propertyName) {
        Object value = properties.get(propertyName);
        return (value instanceof StringProperty) ? ((StringProperty) value).getValue() : null;
    }

    /**
     * @param propertyName name of a multi-valued string property
     * @return its values, or null when unset
     */
    protected List<String> getStringValues(String propertyName) {
        Object value = properties.get(propertyName);
        if (!(value instanceof MultiplePropertyValue)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (SinglePropertyValue spv : ((MultiplePropertyValue) value).getValues()) {
            if (spv instanceof StringProperty) {
                list.add(((StringProperty) spv).getValue());
            }
        }
        return list;
    }

    public String toString() {
        return get_artifactSdmName() + "[" + get_uuid() + "]";
    }

    private static void nameRelations(String propertyName, List<SinglePropertyValue> values) {
        for (SinglePropertyValue spv : values) {
            if (spv instanceof AbstractRelation) {
                ((AbstractRelation) spv).setName(propertyName);
            }
        }
    }
}
