package com.hp.systinet.repository.structures;

import com.hp.systinet.repository.sdm.propertytypes.Category;

import java.util.List;

/**
 * The categories of one taxonomy as trees.
 */
public interface CategoryTrees {

    /** Returns the parent of the category, null for a root; throws RepositoryException for an unknown category. */
    Category getParentCategory(Category category);

    /** Returns the children of the category; throws RepositoryException for an unknown category. */
    List<Category> getSubCategories(Category category);

    /** Returns all categories of the taxonomy as a flat list. */
    List<Category> toCategoryList();

    /** Returns the database id of the category; throws RepositoryException for an unknown category. */
    Long getCategoryLocalId(Category category);
}
