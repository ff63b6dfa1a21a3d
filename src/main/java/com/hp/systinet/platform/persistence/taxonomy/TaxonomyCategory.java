package com.hp.systinet.platform.persistence.taxonomy;

import java.io.Serializable;

/**
 * A stored category of a taxonomy (the row behind an sdm Category): its key name and value and the id of
 * its parent category (null for a root; equal to its own id also marks a root).
 */
public class TaxonomyCategory implements Serializable {

    private static final long serialVersionUID = -1865083497212460375L;

    private Long id;
    private String keyName;
    private String keyValue;
    private Long fk_parentId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public Long getFk_parentId() {
        return fk_parentId;
    }

    public void setFk_parentId(Long fk_parentId) {
        this.fk_parentId = fk_parentId;
    }
}
