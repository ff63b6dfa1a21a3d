package com.hp.systinet.repository;

import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.structures.CategoryTrees;

import java.io.InputStream;
import java.util.List;

/**
 * Access to taxonomies and their categories.
 */
public interface TaxonomyService {

    /** Returns the uuid of the taxonomy artifact with the (V3) key. */
    Uuid getTaxonomyArtifactUuid(String taxonomyV3Key);

    /** Returns the (V3) key of the taxonomy artifact. */
    String getTaxonomyArtifactKey(Uuid taxonomyArtifactUuid);

    /** Returns all categories of the taxonomy as a flat list. */
    List<Category> getFlatCategoryList(String taxonomyV3Key) throws RepositoryException;

    /** Returns the category trees of the taxonomy. */
    CategoryTrees getCategoryTrees(String taxonomyV3Key);

    /** Returns the parent of each category (null for a root), aligned with the input list. */
    List<Category> getParentCategories(List<Category> inCategories);

    /** Replaces the data of the taxonomy artifact with the key. */
    void updateTaxonomy(String taxonomyV3Key, InputStream taxonomyData);
}
