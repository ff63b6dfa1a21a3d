package com.hp.systinet.security.acl;

import com.hp.systinet.security.role.Principal;

/**
 * Plain {@link ResourceInfo}. The owner is either given, or loaded on the first {@link #getOwner()} through
 * a {@link ResourceOwnerGetterCallback} when the resource is created with <code>lazyOwner</code> true.
 */
public class ResourceInfoImpl implements ResourceInfo {

    /**
     * Loads the owner of a resource on demand.
     */
    public interface ResourceOwnerGetterCallback {

        /**
         * @param resourceInfo the resource
         * @param userArg      the argument given with the callback
         * @return owner of the resource
         */
        Principal getResourceOwner(ResourceInfo resourceInfo, Object userArg);
    }

    private final Long longId;
    private final String stringId;
    private final String domain;
    private boolean lazyOwner;
    private Principal owner;
    private ResourceType resourceType = ResourceType.ARTIFACT;
    private ResourceOwnerGetterCallback ownerGetter;
    private Object ownerGetterArg;

    /**
     * @param longId   local id
     * @param stringId uuid string
     * @param owner    owner
     * @param domain   domain id
     */
    public ResourceInfoImpl(Long longId, String stringId, Principal owner, String domain) {
        this.longId = longId;
        this.stringId = stringId;
        this.owner = owner;
        this.domain = domain;
    }

    /**
     * @param longId       local id
     * @param stringId     uuid string, may be <code>null</code>
     * @param encodedOwner encoded owner, may be <code>null</code>
     * @param domain       domain id, may be <code>null</code>
     * @param lazyOwner    true to load a missing owner through the callback of {@link #setResourceOwnerGetter}
     */
    public ResourceInfoImpl(Long longId, String stringId, String encodedOwner, String domain, boolean lazyOwner) {
        this(longId, stringId, Principal.getPrincipalFromEncodedId(encodedOwner), domain);
        this.lazyOwner = lazyOwner;
    }

    /**
     * @param callback loads the owner when the resource was created with <code>lazyOwner</code> true
     * @param userArg  argument handed to the callback
     */
    public void setResourceOwnerGetter(ResourceOwnerGetterCallback callback, Object userArg) {
        this.ownerGetter = callback;
        this.ownerGetterArg = userArg;
    }

    public Long getLongId() {
        return longId;
    }

    public String getStringId() {
        return stringId;
    }

    public Principal getOwner() {
        if (owner == null && lazyOwner && ownerGetter != null) {
            owner = ownerGetter.getResourceOwner(this, ownerGetterArg);
        }
        return owner;
    }

    public String getDomain() {
        return domain;
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public void setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResourceInfoImpl)) {
            return false;
        }
        ResourceInfoImpl other = (ResourceInfoImpl) o;
        return (longId == null ? other.longId == null : longId.equals(other.longId))
                && (stringId == null ? other.stringId == null : stringId.equals(other.stringId))
                && resourceType == other.resourceType;
    }

    public int hashCode() {
        int h = longId == null ? 0 : longId.hashCode();
        return 31 * h + (stringId == null ? 0 : stringId.hashCode());
    }

    public String toString() {
        return resourceType + "[" + longId + (stringId == null ? "" : ", " + stringId) + "]";
    }
}
