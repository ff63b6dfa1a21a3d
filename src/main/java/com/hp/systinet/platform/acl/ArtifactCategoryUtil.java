package com.hp.systinet.platform.acl;

import com.hp.systinet.platform.CategoryTaxUriValue;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used for extracting the category values from the artifact. 
 */
class ArtifactCategoryUtil {
    /**
     * Utility class, not to be instantiated.
     */
    private ArtifactCategoryUtil() {
    }

    /**
     * Gets set of the category values (domain, category tax. uri code) from
     * artifact.
     * @param artifact artifact from which it collects the category values.
     * @return Set of the category values.
     */
    public static Set<CategoryTaxUriValue> getArtifactCategories(ArtifactBase artifact) {
        // Union of the classified property values and the category bag values. Duplicates collapse
        // only as far as CategoryTaxUriValue's equals and hashCode treat them as equal.
        Set<CategoryTaxUriValue> categoryValueSet = new HashSet<CategoryTaxUriValue>();
        categoryValueSet.addAll(getCategoryPropertyValues(artifact));
        categoryValueSet.addAll(getCategoryBagValues(artifact));
        return categoryValueSet;
    }

    /**
     * Gets set of the category values (domain, category tax. uri code) from
     * category bag property of the artifact
     * @param artifact artifact which contains category bag property
     * @return Set of the category values from category bag property of the artifact
     */
    public static Set<CategoryTaxUriValue> getCategoryBagValues(ArtifactBase artifact) {
        Set<CategoryTaxUriValue> categoryValueSet = new HashSet<CategoryTaxUriValue>();
        // The property name is fixed. If the property is missing, null or not a CategoryBag, the
        // instanceof test fails and an empty set is returned.
        PropertyValue propertyValue = artifact.getProperty("categoryBag");
        if (propertyValue instanceof CategoryBag) {
            CategoryBag categoryBag = (CategoryBag)propertyValue;
            // Both the bag's direct categories and those inside its groups are merged. A null list
            // from either getter is handled by the converter and yields nothing.
            categoryValueSet.addAll(CategoryConverter.convertCategories(categoryBag.getCategories()));
            categoryValueSet.addAll(CategoryConverter.convertCategoryGroups(categoryBag.getCategoryGroups()));
        }
        return categoryValueSet;
    }

    /**
     * Gets set of the category values (domain, category tax. uri code) from
     * classified properties. If property for category is multivalued property
     * it add all category values to the set. If property for category is
     * singlevalues property it add only one value for this property. These
     * values is added to the set, that is returned from this method.
     * @param artifact artifact which contains classified properties
     * @return Set of the category values from classifieds properties of the
     * artifact.
     */
    public static Set<CategoryTaxUriValue> getCategoryPropertyValues(ArtifactBase artifact) {
        Set<CategoryTaxUriValue> categoryValueSet = new HashSet<CategoryTaxUriValue>();
        // Only properties whose descriptor has a taxonomy URI are visited.
        List<String> propertyNames = getCategoryPropertyNames(artifact);
        for (String propertyName : propertyNames) {
            PropertyValue propertyValue = artifact.getProperty(propertyName);
            // A single Category and a multi-valued property are handled. Any other value type,
            // including null, is skipped silently.
            if (propertyValue instanceof Category) {
                Category category = (Category)propertyValue;
                categoryValueSet.add(CategoryConverter.convertCategory(category));
            } else if (propertyValue instanceof MultiplePropertyValue) {
                MultiplePropertyValue multiplePropertyValue = (MultiplePropertyValue)propertyValue;
                getMultiplePropertyCategoryValues(categoryValueSet, multiplePropertyValue);
            }
        }
        return categoryValueSet;
    }

    /**
     * Gets set of the category values (domain, category tax. uri code) from
     * multivalued property. It add all category values from multivalued
     * property to the set, that is returned from this method. This method is
     * called from
     * {@link #getCategoryPropertyValues(ArtifactBase)}
     * method, which parse classified properties of the artifact and check, if
     * the property contains single or multiple values.
     * @param categoryValueSet Set of the category values from classifieds
     * properties of the artifact.
     * @param multiplePropertyValue multi-valued property
     */
    private static void getMultiplePropertyCategoryValues(Collection<CategoryTaxUriValue> categoryValueSet,
        MultiplePropertyValue multiplePropertyValue) {
        // A null value list is tolerated. Entries that are not Category are skipped.
        List<SinglePropertyValue> singlePropertyList = multiplePropertyValue.getValues();
        if (singlePropertyList != null) {
            for (SinglePropertyValue singleProperty : singlePropertyList) {
                if (singleProperty instanceof Category) {
                    Category category = (Category)singleProperty;
                    categoryValueSet.add(CategoryConverter.convertCategory(category));
                }
            }
        }
    }

    /**
     * Gets list of the names of the properties of the category subtype from
     * artifact.
     * @param artifact artifact which contains properties of the category
     * subtype.
     * @return list of the names of the properties of the category subtype
     */
    public static List<String> getCategoryPropertyNames(ArtifactBase artifact) {
        List<String> propertyNames = new ArrayList<String>();
        // The artifact must have a descriptor, and enumerateCategories must return a non-null
        // list. Neither is checked here.
        ArtifactDescriptor artifactDescriptor = artifact.getArtifactDescriptor();
        List<PropertyDescriptor> propertyDescriptorList = artifactDescriptor.enumerateCategories();
        for (PropertyDescriptor propertyDescriptor : propertyDescriptorList) {
            // Category properties without a taxonomy URI are dropped, so their values never reach
            // the result sets.
            if (propertyDescriptor.getTaxonomyUri() != null) {
                propertyNames.add(propertyDescriptor.getSdmName());
            }
        }
        return propertyNames;
    }
}
