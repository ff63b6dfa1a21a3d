package com.hp.systinet.platform.sdm.impl;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.exceptions.SdmException;

/**
 * Creates empty artifacts of the class the SDM model names for their type, with their descriptor,
 * {@code _artifactSdmName} and {@code _modelId} set.
 */
public class ArtifactFactoryImpl implements ArtifactFactory {

    private ArtifactRegistry artifactRegistry;

    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    /**
     * @param artifactSdmName artifact type name
     * @return the new artifact, null for an unknown type
     */
    public ArtifactBase newArtifact(String artifactSdmName) {
        ArtifactDescriptorImpl descriptor = (ArtifactDescriptorImpl) artifactRegistry.getArtifactDescriptor(artifactSdmName);
        if (descriptor == null) {
            return null;
        }
        AbstractArtifactBase artifact;
        try {
            artifact = descriptor.getArtifactClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new SdmException(new L10nSdm("sdm_artifact_not_created")
                    .arg(artifactSdmName).arg(descriptor.getArtifactClass().getName()), e);
        }
        artifact.setArtifactDescriptor(descriptor);
        artifact.setSystemProperty(AbstractArtifactBase.ARTIFACT_SDM_NAME, artifactSdmName);
        artifact.setSystemProperty(AbstractArtifactBase.MODEL_ID, descriptor.getModelId());
        return artifact;
    }
}
