package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.properties.support.AbstractRelation;

/**
 * Relation to a document artifact.
 */
public class DocumentRelationship extends AbstractRelation {
    private static final long serialVersionUID = 3319840051724412068L;

    public DocumentRelationship(Uuid targetId) {
        super(targetId);
    }
}
