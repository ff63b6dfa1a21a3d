package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Relation to a document artifact that names an element of the document by its QName.
 */
public class QnamedDocumentRelationship extends DocumentRelationship {
    private static final long serialVersionUID = 8830274415236390512L;

    private String localname;
    private String namespace;

    public QnamedDocumentRelationship(Uuid targetId) {
        super(targetId);
    }

    public String getLocalname() {
        return localname;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
}
