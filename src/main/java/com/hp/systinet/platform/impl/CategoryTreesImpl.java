/*
 * Builds an in-memory tree of taxonomy categories from flat persistence rows and answers parent,
 * child, id and flat-list queries on it. All categories carry the given taxonomy key. They are
 * keyed by Category objects, so lookups match by Category equals and hashCode, not by identity.
 * Unknown categories cause a RepositoryException with the localized "missing_category" message.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.taxonomy.TaxonomyCategory;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.structures.CategoryTrees;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryTreesImpl implements CategoryTrees {
  HashMap<Category, Category> parents = new HashMap<Category, Category>();

  HashMap<Category, List<Category>> children = new HashMap<Category, List<Category>>();

  HashMap<Category, Long> categoryIds = new HashMap<Category, Long>();

  List<Category> flatCategories = new ArrayList<Category>();


  /**
   * The first pass indexes rows by id so parents can be found. The second pass records each
   * category's parent, an empty child list and its id. The third pass appends each category to its
   * parent's list, which keeps input order. For example, rows 1 (no parent) and 2 (parent 1) give
   * parents {c1:null, c2:c1} and children {c1:[c2], c2:[]}.
   */
  public CategoryTreesImpl(List<TaxonomyCategory> categories, String taxonomyV3Key) {
    HashMap<Long, TaxonomyCategory> taxCategories = new HashMap<Long, TaxonomyCategory>();

    for (TaxonomyCategory tc : categories) {
      taxCategories.put(tc.getId(), tc);
    }


    for (TaxonomyCategory tc : categories) {
      Category category = new Category(taxonomyV3Key, tc.getKeyName(), tc.getKeyValue());
      Category parentCategory = null;

      if (tc.getFk_parentId() != null) {
        parentCategory = new Category(taxonomyV3Key, taxCategories.get(tc.getFk_parentId()).getKeyName(), taxCategories.get(tc.getFk_parentId()).getKeyValue());
      }

      // A row naming itself as parent is stored with a null parent. It then becomes a root and is
      // never listed as its own child.
      if (tc.getFk_parentId() != null && tc.getFk_parentId().equals(tc.getId())) {
        //check if no cycle
        parentCategory = null;
      }

      parents.put(category, parentCategory);
      children.put(category, new ArrayList<Category>());
      categoryIds.put(category, tc.getId());
      flatCategories.add(category);
    }

    //create parents to children relations
    for (TaxonomyCategory tc : categories) {
      Category category = new Category(taxonomyV3Key, tc.getKeyName(), tc.getKeyValue());
      Category parentCategory = parents.get(category);

      if (parentCategory != null) {
        List<Category> list = children.get(parentCategory);
        list.add(category);
      }
    }
  }


  /**
   * Returns null for a root category and throws only for a category not present in the tree.
   */
  public Category getParentCategory(Category category) {
    if (!parents.containsKey(category)) {
      throw new RepositoryException(new L10nRepository("missing_category").arg(category.getName()).arg(category.getVal()));
    }
    return parents.get(category);
  }

  /**
   * Membership is checked against parents, which holds every category. A known leaf returns an
   * empty list rather than null.
   */
  public List<Category> getSubCategories(Category category) {
    if (!parents.containsKey(category)) {
      throw new RepositoryException(new L10nRepository("missing_category").arg(category.getName()).arg(category.getVal()));
    }
    return children.get(category);
  }

  /**
   * Returns the category list in the order the rows were supplied.
   */
  public List<Category> toCategoryList() {
    return flatCategories;
  }

  public Long getCategoryLocalId(Category category) {
    if (!categoryIds.containsKey(category)) {
      throw new RepositoryException(new L10nRepository("missing_category").arg(category.getName()).arg(category.getVal()));
    }
    return categoryIds.get(category);
  }
}
