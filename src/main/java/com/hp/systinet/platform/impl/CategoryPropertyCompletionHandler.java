/*
 * Callbacks that receive artifacts after they are got, fetched, found or saved.
 * CategoryPropertyCompletionHandlerImpl uses them to align single-valued category properties with
 * the taxonomy URI from their descriptor.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.List;

public interface CategoryPropertyCompletionHandler {
  public void onArtifactGet(ArtifactBase artifact, GetCommand getCommand);

  public void onFetchProperties(ArtifactBase artifact, ArtifactPartSelector partSelector);

  public void onArtifactFind(List<ArtifactBase> artifacts, FindCommand findCommand);

  public void onArtifactSave(ArtifactBase artifact);
}
