package com.hp.systinet.platform.persistence.dao.basic;

import com.hp.systinet.platform.persistence.taxonomy.TaxonomyCategory;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;

import java.util.List;
import java.util.Map;

/**
 * Read access to the stored taxonomies and their categories.
 */
public interface TaxonomyDao {

    /** UUID of the taxonomy artifact with that V3 key, or null. */
    Uuid getTaxonomyArtifactUuid(String taxonomyV3Key);

    /** V3 key of the taxonomy artifact, or null. */
    String getTaxonomyArtifactKey(Uuid taxonomyUuid);

    /** Every category of the taxonomy as a flat list (taxonomy URI = the key). */
    List<Category> getFlatCategoryList(String taxonomyV3Key);

    /** Every category row of the taxonomy as a flat list. */
    List<TaxonomyCategory> getFlatTaxonomyCategoryList(String taxonomyV3Key);

    /** Maps each given category to its parent category (null for a root). */
    Map<Category, Category> getParentCategories(List<Category> categories);
}
