package com.hp.systinet.platform.domain;

import java.io.Serializable;

/**
 * A tag family: a named, typed tag (with an optional value) that may belong to an owner; see TagManager.
 */
public class TagFamily implements Serializable {

    private static final long serialVersionUID = 5290371446612846103L;

    private long id;
    private String name;
    private String type;
    private String value;
    private String ownerId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
