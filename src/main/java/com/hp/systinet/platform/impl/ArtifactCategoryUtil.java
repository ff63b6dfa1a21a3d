/*
 * Collects the category values attached to an artifact from two sources: single category
 * properties whose descriptor names a taxonomy URI, and the categories and category groups held in
 * the artifact's "categoryBag" property. Each source is read separately and converted through
 * CategoryConverter. getArtifactCategories joins both results in that order.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.platform.CategoryTaxUriValue;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;

import java.util.ArrayList;
import java.util.List;

public class ArtifactCategoryUtil {

  private ArtifactCategoryUtil() {
  }

  /**
   * The result is a List, so a value found both in a category property and in the bag appears
   * twice. Property values come first, then bag values.
   */
  public static List<CategoryTaxUriValue> getArtifactCategories(ArtifactBase artifact) {

    List<CategoryTaxUriValue> categoryValueSet = new ArrayList<CategoryTaxUriValue>();

    categoryValueSet.addAll(getCategoryPropertyValues(artifact));
    categoryValueSet.addAll(getCategoryBagValues(artifact));
    return categoryValueSet;
  }

  /**
   * Returns an empty list when the artifact has no "categoryBag" property or its value is not a
   * CategoryBag. Loose categories are added before those inside groups.
   */
  public static List<CategoryTaxUriValue> getCategoryBagValues(ArtifactBase artifact) {
    List<CategoryTaxUriValue> categoryValueSet = new ArrayList<CategoryTaxUriValue>();
    PropertyValue propertyValue = artifact.getProperty("categoryBag");
    if (propertyValue instanceof CategoryBag) {
      CategoryBag categoryBag = (CategoryBag)propertyValue;
      categoryValueSet.addAll(CategoryConverter.convertCategories(categoryBag.getCategories()));
      categoryValueSet.addAll(CategoryConverter.convertCategoryGroups(categoryBag.getCategoryGroups()));
    }

    return categoryValueSet;
  }

  /**
   * A named property is skipped unless its current value is a Category, so unset properties add
   * nothing.
   */
  public static List<CategoryTaxUriValue> getCategoryPropertyValues(ArtifactBase artifact) {
    List<CategoryTaxUriValue> categoryValueSet = new ArrayList<CategoryTaxUriValue>();

    List<String> propertyNames = getCategoryPropertyNames(artifact);
    for (String propertyName : propertyNames) {

      PropertyValue propertyValue = artifact.getProperty(propertyName);
      if (propertyValue instanceof Category) {
        Category category = (Category)propertyValue;
        categoryValueSet.add(CategoryConverter.convertCategory(category));
      }
    }
    return categoryValueSet;
  }

  /**
   * Keeps only category descriptors with a non-null taxonomy URI and returns their SDM names in
   * the descriptor's enumeration order.
   */
  public static List<String> getCategoryPropertyNames(ArtifactBase artifact) {

    List<String> propertyNames = new ArrayList<String>();

    ArtifactDescriptor descriptor = artifact.getArtifactDescriptor();

    List<PropertyDescriptor> propertyDescriptorList = descriptor.enumerateCategories();
    for (PropertyDescriptor propertyDescriptor : propertyDescriptorList) {
      if (propertyDescriptor.getTaxonomyUri() != null) {
        propertyNames.add(propertyDescriptor.getSdmName());
      }
    }

    return propertyNames;
  }
}
