package com.hp.systinet.repository.properties.impl;

import com.hp.systinet.repository.properties.PropertiesService;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the simple property values of artifact rows in the table ry_propertyValue: one row per single value
 * (its position in a multiple value, the decapitalized simple name of its class and its text), by the local id
 * of the head row and of the history row of the artifact.
 */
@Transactional
public class PropertiesServiceImpl implements PropertiesService {

    private SessionFactory sessionFactory;

    /**
     * Replaces the stored values of both rows; values whose type name is not one of typeNames are not stored.
     */
    public void update(Map<String, PropertyValue> values, Set<String> typeNames, Long headLocalId,
                       Long revisionLocalId) {
        Session session = sessionFactory.getCurrentSession();
        // The same values are written for the head row and then for the history row; a null local
        // id skips that row only.
        for (Long localId : new Long[] {headLocalId, revisionLocalId}) {
            if (localId == null) {
                continue;
            }
            // Old rows go first, so an empty map clears the row and a value no longer present is
            // not left behind.
            session.createNativeQuery("DELETE FROM ry_propertyValue WHERE local_id = :id")
                    .setParameter("id", localId).executeUpdate();
            for (Map.Entry<String, PropertyValue> entry : values.entrySet()) {
                PropertyValue value = entry.getValue();
                // A null value becomes a one-element list holding null, which the loop below
                // skips, so it stores nothing.
                List<SinglePropertyValue> singles = (value instanceof MultiplePropertyValue)
                        ? ((MultiplePropertyValue) value).getValues()
                        : Collections.singletonList((SinglePropertyValue) value);
                // The position is the index in the list, nulls included, so skipped values leave
                // gaps: [a, null, b] is stored at positions 0 and 2.
                for (int i = 0; i < singles.size(); i++) {
                    SinglePropertyValue single = singles.get(i);
                    if (single == null) {
                        continue;
                    }
                    // A StringProperty is stored as its raw string; other types are stored as
                    // their toString text.
                    String text = (single instanceof StringProperty) ? ((StringProperty) single).getValue()
                            : single.toString();
                    if (text == null) {
                        continue;
                    }
                    String className = single.getClass().getSimpleName();
                    // Decapitalizes the class name to match typeNames, e.g. "StringProperty"
                    // becomes "stringProperty".
                    String typeName = className.substring(0, 1).toLowerCase() + className.substring(1);
                    if (!typeNames.contains(typeName)) {
                        continue;
                    }
                    session.createNativeQuery("INSERT INTO ry_propertyValue (local_id, name, type_name, position, val) "
                            + "VALUES (:id, :name, :type, :position, :val)")
                            .setParameter("id", localId)
                            .setParameter("name", entry.getKey())
                            .setParameter("type", typeName)
                            .setParameter("position", Integer.valueOf(i))
                            .setParameter("val", text)
                            .executeUpdate();
                }
            }
        }
    }

    public void purge(Uuid uuid) {
        // Matches the local ids of the current rows and the history rows with this uuid, so every
        // revision's values are removed.
        sessionFactory.getCurrentSession().createNativeQuery("DELETE FROM ry_propertyValue WHERE local_id IN "
                + "(SELECT id FROM ry_resource WHERE uuid = :uuid UNION SELECT id FROM ry_history WHERE uuid = :uuid)")
                .setParameter("uuid", uuid.toString()).executeUpdate();
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }
}
