package com.hp.systinet.repository.sdm.generated.artifacts;

import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;

/**
 * Artifact of type "documentationArtifact": a public artifact that carries data.
 */
public class DocumentationArtifact extends ArtifactBaseImpl implements DataAttachmentPropertiesGroup {
    private static final long serialVersionUID = -2460338110722390857L;
}
