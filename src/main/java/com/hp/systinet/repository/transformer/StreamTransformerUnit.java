package com.hp.systinet.repository.transformer;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.TransformContext;

import java.io.InputStream;

/**
 * Transformer unit working on the data as a stream.
 */
public interface StreamTransformerUnit extends TransformerUnit {

    /** Returns the transformed data of the artifact. */
    InputStream transform(InputStream data, ArtifactBase artifact, TransformContext transformContext);
}
