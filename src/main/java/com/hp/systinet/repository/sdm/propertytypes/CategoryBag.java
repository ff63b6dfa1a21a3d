package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.HashSet;
import java.util.Set;

/**
 * Category bag value: categories and category groups classifying an artifact.
 */
public class CategoryBag implements SinglePropertyValue {
    private static final long serialVersionUID = -1974220635208342931L;

    private final Set<Category> categories = new HashSet<Category>();
    private final Set<CategoryGroup> categoryGroups = new HashSet<CategoryGroup>();

    /**
     * @return the live set of categories
     */
    public Set<Category> getCategories() {
        return categories;
    }

    /**
     * @return the live set of category groups
     */
    public Set<CategoryGroup> getCategoryGroups() {
        return categoryGroups;
    }

    public boolean equals(Object o) {
        if (!(o instanceof CategoryBag)) {
            return false;
        }
        CategoryBag b = (CategoryBag) o;
        return categories.equals(b.categories) && categoryGroups.equals(b.categoryGroups);
    }

    public int hashCode() {
        return 31 * categories.hashCode() + categoryGroups.hashCode();
    }
}
