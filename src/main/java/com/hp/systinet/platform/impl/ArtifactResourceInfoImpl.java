/*
 * Adapts an artifact to the ResourceInfo interface used by the ACL layer. Every getter reads the
 * wrapped artifact at call time, so later changes to it show through. The owner is decoded from
 * the artifact's encoded owner id, and the resource type is always ARTIFACT.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.security.acl.ResourceInfo;
import com.hp.systinet.security.role.Principal;

public class ArtifactResourceInfoImpl implements ResourceInfo {

  private ArtifactBase artifact;

  public ArtifactResourceInfoImpl(ArtifactBase artifact) {
    this.artifact = artifact;
  }

  public Long getLongId() {
    return SdmGoofer.getLocalId(artifact);
  }

  public Principal getOwner() {
    return Principal.getPrincipalFromEncodedId(artifact.get_owner());
  }

  public String getStringId() {
    return artifact.get_uuid().toString();
  }

  public String getDomain() {
    return artifact.get_domainId();
  }

  public ResourceType getResourceType() {
    return ResourceType.ARTIFACT;
  }
}
