package com.hp.systinet.repository.transformer;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.TransformContext;

import org.apache.xmlbeans.XmlObject;

/**
 * Transformer unit working on the data parsed as XML.
 */
public interface XmlTransformerUnit extends TransformerUnit {

    /** Returns true when the unit is skipped (instead of failing) if the data cannot be parsed as XML. */
    boolean isIgnorableInCaseOfXmlParseProblem();

    /** Returns the transformed data of the artifact. */
    XmlObject transform(XmlObject data, ArtifactBase artifact, TransformContext transformContext);
}
