package com.hp.systinet.platform.acl;

import com.hp.systinet.platform.CategoryTaxUriValue;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * This class contains methods for conversion Category object to
 * CategoryTaxUriValue object.
 * 
 */
class CategoryConverter {
    private CategoryConverter() {
    }

    /**
     * Null groups give an empty set. A group with a null category list contributes nothing,
     * because convertCategories accepts null.
     */
    public static Set<CategoryTaxUriValue> convertCategoryGroups(Iterable<CategoryGroup> categoryGroups) {
        Set<CategoryTaxUriValue> categoryValueSet = new HashSet<CategoryTaxUriValue>();
        if (categoryGroups != null) {
            for (CategoryGroup categoryGroup : categoryGroups) {
                categoryValueSet.addAll(convertCategories(categoryGroup.getCategories()));
            }
        }
        return categoryValueSet;
    }

    public static Set<CategoryTaxUriValue> convertCategories(Iterable<Category> categories) {

        Set<CategoryTaxUriValue> categoryValueSet = new HashSet<CategoryTaxUriValue>();
        if (categories != null) {
            for (Category category : categories) {
                categoryValueSet.add(convertCategory(category));
            }
        }
        return categoryValueSet;
    }

    /**
     * The category must be non-null. Only its taxonomy URI and value are carried over.
     */
    public static CategoryTaxUriValue convertCategory(Category category) {
        return new CategoryTaxUriValue(category.getTaxonomyURI(), category.getVal());
    }
}
