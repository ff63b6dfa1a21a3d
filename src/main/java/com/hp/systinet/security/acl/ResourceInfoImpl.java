package com.hp.systinet.security.acl;

import com.hp.systinet.security.role.Principal;

/**
 * Plain {@link ResourceInfo} holding the owner it is created with.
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
    private Principal owner;
    private ResourceType resourceType = ResourceType.ARTIFACT;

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
     * @param lazyOwner    always <code>false</code> (the owner is not loaded lazily)
     */
    public ResourceInfoImpl(Long longId, String stringId, String encodedOwner, String domain, boolean lazyOwner) {
        this(longId, stringId, Principal.getPrincipalFromEncodedId(encodedOwner), domain);
    }

    public Long getLongId() {
        return longId;
    }

    public String getStringId() {
        return stringId;
    }

    public Principal getOwner() {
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
