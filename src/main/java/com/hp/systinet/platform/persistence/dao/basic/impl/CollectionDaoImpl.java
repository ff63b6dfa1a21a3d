package com.hp.systinet.platform.persistence.dao.basic.impl;

import com.hp.systinet.platform.domain.Collection;
import com.hp.systinet.platform.persistence.dao.basic.CollectionDao;

import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads the artifact-type collections from table ry_collection.
 */
@Transactional
public class CollectionDaoImpl implements CollectionDao {

    private SessionFactory sessionFactory;

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public Collection getCollectionByName(String name) {
        List<?> rows = sessionFactory.getCurrentSession()
                .createNativeQuery("SELECT id FROM ry_collection WHERE name = :name")
                .setParameter("name", name)
                .list();
        if (rows.isEmpty()) {
            return null;
        }
        Collection collection = new Collection();
        collection.setId(Long.valueOf(((Number) rows.get(0)).longValue()));
        return collection;
    }
}
