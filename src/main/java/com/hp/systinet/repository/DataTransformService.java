package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.TransformContext;

import java.io.InputStream;

/**
 * Transforms artifact data through the transformer units interested in the artifact.
 */
public interface DataTransformService {

    /** Returns the transformed data; a null context is replaced by a new one. */
    InputStream transformArtifactData(InputStream artifactData, ArtifactBase artifact,
            TransformContext transformContext);
}
