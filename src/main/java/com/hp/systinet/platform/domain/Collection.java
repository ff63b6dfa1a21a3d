package com.hp.systinet.platform.domain;

import java.io.Serializable;

/**
 * A collection of artifacts of one artifact type (the "/collection" of REST paths). Its id is also the ACL
 * resource id of the artifact type.
 */
public class Collection implements Serializable {

    private static final long serialVersionUID = -2735461081946624021L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
