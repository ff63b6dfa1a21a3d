package com.hp.systinet.platform.persistence.dao.basic.impl;

import com.hp.systinet.platform.persistence.dao.basic.TaxonomyDao;
import com.hp.systinet.platform.persistence.taxonomy.TaxonomyCategory;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.type.StringType;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads the decomposed taxonomies: ry_taxonomy (V3 key, uuid and local id of the taxonomy artifact) and
 * ry_taxCategory (the categories of each taxonomy, with the id of the parent category).
 */
@Transactional
public class TaxonomyDaoImpl implements TaxonomyDao {

    private SessionFactory sessionFactory;

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public Uuid getTaxonomyArtifactUuid(String taxonomyV3Key) {
        List<?> rows = sessionFactory.getCurrentSession()
                .createNativeQuery("SELECT uuid FROM ry_taxonomy WHERE taxonomyKey = :taxonomyKey")
                .setParameter("taxonomyKey", taxonomyV3Key)
                .list();
        return rows.isEmpty() ? null : new Uuid((String) rows.get(0));
    }

    public String getTaxonomyArtifactKey(Uuid taxonomyUuid) {
        List<?> rows = sessionFactory.getCurrentSession()
                .createNativeQuery("SELECT taxonomyKey FROM ry_taxonomy WHERE uuid = :uuid")
                .setParameter("uuid", taxonomyUuid.toString())
                .list();
        return rows.isEmpty() ? null : (String) rows.get(0);
    }

    public List<Category> getFlatCategoryList(String taxonomyV3Key) {
        List<TaxonomyCategory> rows = getFlatTaxonomyCategoryList(taxonomyV3Key);
        List<Category> result = new ArrayList<Category>(rows.size());
        for (TaxonomyCategory row : rows) {
            result.add(new Category(taxonomyV3Key, row.getKeyName(), row.getKeyValue()));
        }
        return result;
    }

    public List<TaxonomyCategory> getFlatTaxonomyCategoryList(String taxonomyV3Key) {
        List<?> rows = sessionFactory.getCurrentSession()
                .createNativeQuery("SELECT id, keyName, keyValue, fk_parentId FROM ry_taxCategory"
                        + " WHERE taxonomyKey = :taxonomyKey ORDER BY id")
                .setParameter("taxonomyKey", taxonomyV3Key)
                .list();
        List<TaxonomyCategory> result = new ArrayList<TaxonomyCategory>(rows.size());
        for (Object row : rows) {
            Object[] columns = (Object[]) row;
            TaxonomyCategory category = new TaxonomyCategory();
            category.setId(toLong(columns[0]));
            category.setKeyName((String) columns[1]);
            category.setKeyValue((String) columns[2]);
            category.setFk_parentId(toLong(columns[3]));
            result.add(category);
        }
        return result;
    }

    /**
     * A category is found by its taxonomy URI (the V3 key) and value. Roots (and unknown categories) have no
     * entry in the map.
     */
    public Map<Category, Category> getParentCategories(List<Category> categories) {
        Map<Category, Category> result = new HashMap<Category, Category>();
        for (Category category : categories) {
            List<?> rows = sessionFactory.getCurrentSession()
                    .createNativeQuery("SELECT P.keyName, P.keyValue FROM ry_taxCategory C, ry_taxCategory P"
                            + " WHERE C.taxonomyKey = :taxonomyKey AND C.keyValue = :keyValue"
                            + " AND P.id = C.fk_parentId AND P.id <> C.id")
                    .setParameter("taxonomyKey", category.getTaxonomyURI(), StringType.INSTANCE)
                    .setParameter("keyValue", category.getVal(), StringType.INSTANCE)
                    .list();
            if (!rows.isEmpty()) {
                Object[] parent = (Object[]) rows.get(0);
                result.put(category, new Category(category.getTaxonomyURI(), (String) parent[0], (String) parent[1]));
            }
        }
        return result;
    }

    private static Long toLong(Object value) {
        return value == null ? null : Long.valueOf(((Number) value).longValue());
    }
}
