// Stand-in for the Systinet registry's RDBMS taxonomy template (the com.systinet.platform.rdbms.runtime.Taxonomy
// handler of the registry's database template layer, outside this program). It reads the plainest taxonomy XML
//   <taxonomy key="uddi:..."><category value="v" name="n" parent="parentValue"/>...</taxonomy>
// (parent optional) and writes the rows of ry_taxonomy and ry_taxCategory that TaxonomyDaoImpl reads.
package com.systinet.platform.rdbms.runtime.stub;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.security.auth.SecurityContext;
import com.systinet.platform.RepositoryException;
import com.systinet.platform.rdbms.runtime.Taxonomy;
import com.systinet.utils.rdbms.HandlerFactory;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate5.SessionFactoryUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Decomposes the data of taxonomy artifacts into taxonomy and category rows. Works on the connection of the
 * current transaction when there is one.
 */
public class TaxonomyDecomposer implements Taxonomy {

    private static final Log log = LogFactory.getLog(TaxonomyDecomposer.class);

    private JdbcTemplate jdbcTemplate;
    private ArtifactDao artifactDao;

    /** Works on the DataSource of the session factory, so it joins the session's transaction when there is one. */
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.jdbcTemplate = new JdbcTemplate(SessionFactoryUtils.getDataSource(sessionFactory));
    }

    public void setArtifactDao(ArtifactDao artifactDao) {
        this.artifactDao = artifactDao;
    }

    /** Registers this handler with the HandlerFactory (the init method of the bean). */
    public void register() {
        HandlerFactory.register(Taxonomy.class.getName(), this);
    }

    public void deleteTaxonomy(Long taxonomyLocalId, SecurityContext ctx) {
        List<String> keys = jdbcTemplate.queryForList("SELECT taxonomyKey FROM ry_taxonomy WHERE localId = ?",
                String.class, taxonomyLocalId);
        for (String key : keys) {
            deleteKey(key);
        }
    }

    public void updateTaxonomy(Long taxonomyLocalId, boolean replace, SecurityContext ctx) throws RepositoryException {
        Uuid uuid = artifactDao.localIdsToUuids(Collections.singletonList(taxonomyLocalId)).get(0);
        if (uuid == null) {
            throw new RepositoryException("No taxonomy artifact with local id " + taxonomyLocalId);
        }
        Pair<Integer, Boolean> revisionAndPlace = artifactDao.getDataRevisionAndPlace(uuid, null);
        if (revisionAndPlace == null) {
            return;
        }
        ArtifactData data = artifactDao.getData(uuid, revisionAndPlace.getFirst(), revisionAndPlace.getSecond());
        if (data == null || data.getInputStream() == null) {
            return;
        }
        Element root = parse(data.getInputStream(), uuid);
        String key = root.getAttribute("key");
        if (!"taxonomy".equals(root.getTagName()) || key.length() == 0) {
            throw new RepositoryException("The data of taxonomy " + uuid + " is not taxonomy XML with a key");
        }

        // value -> parent value (null for a root), in document order; the first of equal values counts
        Map<String, String> parents = new LinkedHashMap<String, String>();
        Map<String, String> names = new LinkedHashMap<String, String>();
        NodeList categories = root.getElementsByTagName("category");
        for (int i = 0; i < categories.getLength(); i++) {
            Element category = (Element) categories.item(i);
            String value = category.getAttribute("value");
            if (value.length() == 0) {
                throw new RepositoryException("A category of taxonomy " + key + " has no value");
            }
            if (!parents.containsKey(value)) {
                parents.put(value, category.hasAttribute("parent") ? category.getAttribute("parent") : null);
                names.put(value, category.hasAttribute("name") ? category.getAttribute("name") : null);
            }
        }

        // the values present after the update, checked before anything is written
        Set<String> stored = new HashSet<String>();
        if (!replace) {
            stored.addAll(jdbcTemplate.queryForList("SELECT keyValue FROM ry_taxCategory WHERE taxonomyKey = ?",
                    String.class, key));
        }
        Set<String> known = new HashSet<String>(stored);
        known.addAll(parents.keySet());
        for (Map.Entry<String, String> entry : parents.entrySet()) {
            if (entry.getValue() != null && !known.contains(entry.getValue())) {
                throw new RepositoryException("Category " + entry.getKey() + " of taxonomy " + key
                        + " has an unknown parent " + entry.getValue());
            }
        }

        if (replace) {
            deleteTaxonomy(taxonomyLocalId, ctx);
            deleteKey(key);
        }
        jdbcTemplate.update("DELETE FROM ry_taxonomy WHERE taxonomyKey = ? OR localId = ?", key, taxonomyLocalId);
        jdbcTemplate.update("INSERT INTO ry_taxonomy (taxonomyKey, uuid, localId) VALUES (?, ?, ?)",
                key, uuid.toString(), taxonomyLocalId);
        for (Map.Entry<String, String> entry : names.entrySet()) {
            if (!stored.contains(entry.getKey())) {
                jdbcTemplate.update("INSERT INTO ry_taxCategory (taxonomyKey, keyName, keyValue) VALUES (?, ?, ?)",
                        key, entry.getValue(), entry.getKey());
            }
        }
        for (Map.Entry<String, String> entry : parents.entrySet()) {
            if (entry.getValue() != null) {
                jdbcTemplate.update("UPDATE ry_taxCategory SET fk_parentId = (SELECT P.id FROM ry_taxCategory P"
                        + " WHERE P.taxonomyKey = ? AND P.keyValue = ?) WHERE taxonomyKey = ? AND keyValue = ?",
                        key, entry.getValue(), key, entry.getKey());
            }
        }
        log.debug("Taxonomy " + key + " decomposed: " + names.size() + " categories");
    }

    private void deleteKey(String key) {
        jdbcTemplate.update("DELETE FROM ry_taxCategory WHERE taxonomyKey = ?", key);
        jdbcTemplate.update("DELETE FROM ry_taxonomy WHERE taxonomyKey = ?", key);
    }

    private static Element parse(InputStream in, Uuid uuid) throws RepositoryException {
        try {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                return factory.newDocumentBuilder().parse(in).getDocumentElement();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new RepositoryException("The data of taxonomy " + uuid + " is not taxonomy XML", e);
        }
    }
}
