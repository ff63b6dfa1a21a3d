package com.hp.systinet.repository.sdm.propertytypes;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Group of categories inside a {@link CategoryBag}.
 */
public class CategoryGroup implements Serializable {
    private static final long serialVersionUID = 7392018846623017546L;

    private final Set<Category> categories = new HashSet<Category>();

    /**
     * @return the live set of categories of the group
     */
    public Set<Category> getCategories() {
        return categories;
    }

    public boolean equals(Object o) {
        return (o instanceof CategoryGroup) && categories.equals(((CategoryGroup) o).categories);
    }

    public int hashCode() {
        return categories.hashCode();
    }
}
