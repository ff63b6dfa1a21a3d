package com.hp.systinet.repository.sdm.generated.artifacts.sys;

import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;

/**
 * Artifact of type "taxonomyArtifact": a taxonomy, whose data is the taxonomy document.
 */
public class TaxonomyArtifact extends ArtifactBaseImpl implements DataAttachmentPropertiesGroup {
    private static final long serialVersionUID = 7766212690135402471L;

    /**
     * @return value of the "contentType" property
     */
    public String getContentType() {
        return getStringValue("contentType");
    }
}
