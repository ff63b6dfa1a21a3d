/*
 * Aligns each single-valued category property of an artifact with its descriptor. When the stored
 * category's taxonomy URI differs from the descriptor's, it is overwritten in place on the
 * artifact. Get, find and fetch pass a part selector, so only the selected properties are visited.
 * A save passes none, so every initialized property is scanned.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyKind;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.List;

public class CategoryPropertyCompletionHandlerImpl implements CategoryPropertyCompletionHandler {


  /**
   * Uses the selector carried by the get command, so only the requested parts are completed.
   */
  public void onArtifactGet(ArtifactBase artifact, GetCommand getCommand) {
    completeArtifact(artifact, getCommand.getArtifactPartSelector());
  }

  /**
   * Each found artifact is completed with the same selector from the find command.
   */
  public void onArtifactFind(List<ArtifactBase> artifacts, FindCommand findCommand) {
    for (ArtifactBase artifact : artifacts) {
      completeArtifact(artifact, findCommand.getArtifactPartSelector());
    }
  }

  public void onFetchProperties(ArtifactBase artifact, ArtifactPartSelector partSelector) {
    completeArtifact(artifact, partSelector);
  }

  /**
   * The null selector makes completeArtifact scan all descriptor properties rather than a
   * selection.
   */
  public void onArtifactSave(ArtifactBase artifact) {
    completeArtifact(artifact, null);
  }

  /**
   * Without a selector, only initialized, single-valued CATEGORY properties reach onProperty. That
   * method repeats these checks, which is the only filtering on the selector path.
   */
  private void completeArtifact(ArtifactBase artifact, ArtifactPartSelector partSelector) {
    ArtifactDescriptor artifactDescriptor = artifact.getArtifactDescriptor();
    if (partSelector != null) {
      for (String propertyName : partSelector.evaluatePropertiesNames(artifactDescriptor)) {
        onProperty(artifact, artifactDescriptor, propertyName);
      }
    } else {
      List<PropertyDescriptor> propertiesNames = artifactDescriptor.enumerateProperties();
      for (PropertyDescriptor propertyDescriptor : propertiesNames) {
        String propertyName = propertyDescriptor.getPropertyName();
        if (artifact.isPropertyInitialized(propertyName)) {
          if (propertyDescriptor.getPropertyKind() == PropertyKind.CATEGORY) {
            if (!propertyDescriptor.getPropertyCardinality().isMultiple()) {
              onProperty(artifact, artifactDescriptor, propertyName);
            }
          }
        }
      }
    }


  }

  /**
   * The cast to Category is reached only after the descriptor reports kind CATEGORY with single
   * cardinality. Uninitialized or null values are left untouched. The URI is written only when it
   * differs, so a matching category is not modified.
   */
  private void onProperty(ArtifactBase artifact, ArtifactDescriptor artifactDescriptor, String propertyName) {
    if (artifactDescriptor.isPropertyDefined(propertyName)) {
      PropertyDescriptor propertyDescriptor = artifactDescriptor.getPropertyDescriptor(propertyName);
      if (propertyDescriptor.getPropertyKind() == PropertyKind.CATEGORY) {
        if (!propertyDescriptor.getPropertyCardinality().isMultiple()) {
          if (artifact.isPropertyInitialized(propertyName)) {
            Category category = (Category)artifact.getProperty(propertyName);
            if (category != null) {
              if (!propertyDescriptor.getTaxonomyUri().equals(category.getTaxonomyURI())) {
                category.setTaxonomyURI(propertyDescriptor.getTaxonomyUri());
              }
            }
          }
        }
      }
    }
  }


}
