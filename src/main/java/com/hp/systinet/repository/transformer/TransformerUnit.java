package com.hp.systinet.repository.transformer;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.TransformContext;

/**
 * One step of the transformation of artifact data; a unit is a {@link StreamTransformerUnit} or an
 * {@link XmlTransformerUnit}.
 */
public interface TransformerUnit {

    /** Returns the priority of the unit; units run in ascending priority. */
    int getPriority();

    /** Returns true when the unit transforms the data of the artifact. */
    boolean isInterested(ArtifactBase artifact, TransformContext transformContext);
}
