package com.hp.systinet.repository.sdm.generated.artifacts.sys;

import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;

/**
 * Artifact of type "reportArtifact".
 */
public class ReportArtifact extends ArtifactBaseImpl {
    private static final long serialVersionUID = -3891022047133856412L;
}
