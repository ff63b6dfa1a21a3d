package com.hp.systinet.platform.persistence.dao.basic.impl;

import com.hp.systinet.lang.Uuid;
import com.hp.systinet.platform.persistence.dao.basic.ETagDao;

import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps the ETags of artifacts (ry_artifactETag, by uuid) and of collections (ry_collectionETag, by artifact
 * type name) as counters that each change increments.
 */
@Transactional
public class ETagDaoImpl implements ETagDao {

    private SessionFactory sessionFactory;

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public void updateArtifactETags(Set<Uuid> uuids) {
        for (Uuid uuid : uuids) {
            bump("ry_artifactETag", "uuid", uuid.toString());
        }
    }

    public void updateCollectionETags(Set<String> sdmNames) {
        for (String sdmName : sdmNames) {
            bump("ry_collectionETag", "sdmName", sdmName);
        }
    }

    public void deleteArtifactETag(Uuid uuid) {
        sessionFactory.getCurrentSession()
                .createNativeQuery("DELETE FROM ry_artifactETag WHERE uuid = :key")
                .setParameter("key", uuid.toString())
                .executeUpdate();
    }

    /** Increments the counter of the row with that key, creating the row (counter 1) if missing. */
    private void bump(String table, String keyColumn, String key) {
        Session session = sessionFactory.getCurrentSession();
        int updated = session.createNativeQuery("UPDATE " + table + " SET etag = etag + 1 WHERE " + keyColumn + " = :key")
                .setParameter("key", key)
                .executeUpdate();
        if (updated == 0) {
            session.createNativeQuery("INSERT INTO " + table + " (" + keyColumn + ", etag) VALUES (:key, 1)")
                    .setParameter("key", key)
                    .executeUpdate();
        }
    }
}
