package com.hp.systinet.platform.acl;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;

import java.util.HashSet;
import java.util.Set;

class ArtifactTypeHierarchyGetter {
    /**
     * Includes the artifact's own type, then follows extended descriptors until null. A null
     * descriptor gives an empty set.
     */
    public Set<String> getArtifactTypeParents(ArtifactBase artifact) {
        Set<String> artifactTypeList = new HashSet<String>();
        ArtifactDescriptor descriptor = artifact.getArtifactDescriptor();

        while(descriptor != null) {
            artifactTypeList.add(descriptor.getSdmName());
            descriptor = descriptor.getExtendedArtifactDescriptor();
        }
        
        return artifactTypeList;
    }

    /**
     * Own type plus getChildrenArtifacts. An artifact without a descriptor gives an empty set, and
     * null children are tolerated.
     */
    public Set<String> getArtifactTypeDescendants(ArtifactBase artifact) {
        Set<String> artifactTypeList = new HashSet<String>();
        ArtifactDescriptor descriptor = artifact.getArtifactDescriptor();

        if(descriptor != null) {
            artifactTypeList.add(descriptor.getSdmName());
            Set<ArtifactDescriptor> childArtifacts = descriptor.getChildrenArtifacts();

            if(childArtifacts != null) {
                for(ArtifactDescriptor childDescriptor : childArtifacts) {
                    artifactTypeList.add(childDescriptor.getSdmName());
                }
            }
        }

        return artifactTypeList;
    }
}
