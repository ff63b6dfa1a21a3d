package com.hp.systinet.security.acl;

import com.hp.systinet.security.role.Principal;

/**
 * A resource protected by an ACL: an artifact or an artifact type (collection).
 */
public interface ResourceInfo {

    /**
     * Kind of the resource.
     */
    enum ResourceType {
        ARTIFACT,
        ARTIFACT_TYPE
    }

    /**
     * @return local (database) id of the resource
     */
    Long getLongId();

    /**
     * @return string id of the resource (the uuid of an artifact)
     */
    String getStringId();

    /**
     * @return owner of the resource
     */
    Principal getOwner();

    /**
     * @return domain of the resource
     */
    String getDomain();

    /**
     * @return kind of the resource
     */
    ResourceType getResourceType();
}
