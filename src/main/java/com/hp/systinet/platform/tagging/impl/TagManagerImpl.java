package com.hp.systinet.platform.tagging.impl;

import com.hp.systinet.platform.domain.TagFamily;
import com.hp.systinet.platform.tagging.TagManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.jdbc.Work;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.StringType;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores tag families in table ry_tagFamily; ids are assigned by the database.
 */
@Transactional
public class TagManagerImpl implements TagManager {

    private static final String SELECT = "SELECT id, tagName, tagType, tagValue, ownerId FROM ry_tagFamily";

    private SessionFactory sessionFactory;

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /** Returns the tag family with that id, or null. */
    public TagFamily getTagFamily(long id) {
        return first(query(SELECT + " WHERE id = :id").setParameter("id", Long.valueOf(id)));
    }

    /** Returns the (first) tag family of that owner, or null. */
    public TagFamily getTagFamilyByOwner(String ownerId) {
        return first(query(SELECT + " WHERE ownerId = :ownerId ORDER BY id")
                .setParameter("ownerId", ownerId, StringType.INSTANCE));
    }

    /** Tag families of that name, type and value; a null value matches families without a value. */
    public List<TagFamily> getTagFamily(String tagName, String tagType, String tagValue) {
        String valueCondition = tagValue == null ? "tagValue IS NULL" : "tagValue = :tagValue";
        NativeQuery<?> query = query(SELECT + " WHERE tagName = :tagName AND tagType = :tagType AND "
                + valueCondition + " ORDER BY id")
                .setParameter("tagName", tagName, StringType.INSTANCE)
                .setParameter("tagType", tagType, StringType.INSTANCE);
        if (tagValue != null) {
            query.setParameter("tagValue", tagValue);
        }
        return toTagFamilies(query.list());
    }

    public List<TagFamily> getTagFamilyByType(String tagType) {
        return toTagFamilies(query(SELECT + " WHERE tagType = :tagType ORDER BY id")
                .setParameter("tagType", tagType, StringType.INSTANCE).list());
    }

    public TagFamily newTagFamily(final String tagName, final String tagType, final String ownerId) {
        final TagFamily tagFamily = new TagFamily();
        tagFamily.setName(tagName);
        tagFamily.setType(tagType);
        tagFamily.setOwnerId(ownerId);
        sessionFactory.getCurrentSession().doWork(new Work() {
            public void execute(Connection connection) throws SQLException {
                PreparedStatement statement = connection.prepareStatement(
                        "INSERT INTO ry_tagFamily (tagName, tagType, ownerId) VALUES (?, ?, ?)",
                        Statement.RETURN_GENERATED_KEYS);
                try {
                    statement.setString(1, tagName);
                    statement.setString(2, tagType);
                    statement.setString(3, ownerId);
                    statement.executeUpdate();
                    ResultSet keys = statement.getGeneratedKeys();
                    keys.next();
                    tagFamily.setId(keys.getLong(1));
                } finally {
                    statement.close();
                }
            }
        });
        return tagFamily;
    }

    public TagFamily newTagFamily(String tagName, String tagType) {
        return newTagFamily(tagName, tagType, null);
    }

    /** Stores name, type, value and owner of the tag family under its id. */
    public TagFamily updateTagFamily(TagFamily tagFamily) {
        query("UPDATE ry_tagFamily SET tagName = :tagName, tagType = :tagType, tagValue = :tagValue,"
                + " ownerId = :ownerId WHERE id = :id")
                .setParameter("tagName", tagFamily.getName(), StringType.INSTANCE)
                .setParameter("tagType", tagFamily.getType(), StringType.INSTANCE)
                .setParameter("tagValue", tagFamily.getValue(), StringType.INSTANCE)
                .setParameter("ownerId", tagFamily.getOwnerId(), StringType.INSTANCE)
                .setParameter("id", Long.valueOf(tagFamily.getId()))
                .executeUpdate();
        return tagFamily;
    }

    public void deleteTagFamily(TagFamily tagFamily) {
        deleteTagFamily(tagFamily.getId());
    }

    public void deleteTagFamily(long id) {
        query("DELETE FROM ry_tagFamily WHERE id = :id").setParameter("id", Long.valueOf(id)).executeUpdate();
    }

    private NativeQuery<?> query(String sql) {
        return sessionFactory.getCurrentSession().createNativeQuery(sql);
    }

    private static TagFamily first(NativeQuery<?> query) {
        List<TagFamily> tagFamilies = toTagFamilies(query.list());
        return tagFamilies.isEmpty() ? null : tagFamilies.get(0);
    }

    private static List<TagFamily> toTagFamilies(List<?> rows) {
        List<TagFamily> result = new ArrayList<TagFamily>(rows.size());
        for (Object row : rows) {
            Object[] columns = (Object[]) row;
            TagFamily tagFamily = new TagFamily();
            tagFamily.setId(((Number) columns[0]).longValue());
            tagFamily.setName((String) columns[1]);
            tagFamily.setType((String) columns[2]);
            tagFamily.setValue((String) columns[3]);
            tagFamily.setOwnerId((String) columns[4]);
            result.add(tagFamily);
        }
        return result;
    }
}
