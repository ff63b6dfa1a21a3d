package com.hp.systinet.security.acl;

import java.io.Serializable;

/**
 * A concrete ACL entry on a resource, possibly created from a default ACE.
 */
public class Ace implements Serializable {

    private static final long serialVersionUID = 2207443417702117063L;

    private final Long resourceId;
    private final PrincipalWithActions principalWithActions;
    private final DefaultAce defaultAce;
    private String roleDomainId;
    private PrincipalCategory category;

    /**
     * @param resourceId           local id of the resource
     * @param principalWithActions principal and allowed actions
     */
    public Ace(Long resourceId, PrincipalWithActions principalWithActions) {
        this(resourceId, principalWithActions, null);
    }

    /**
     * @param resourceId           local id of the resource
     * @param principalWithActions principal and allowed actions
     * @param defaultAce           the default ACE the entry comes from, or <code>null</code>
     */
    public Ace(Long resourceId, PrincipalWithActions principalWithActions, DefaultAce defaultAce) {
        this.resourceId = resourceId;
        this.principalWithActions = principalWithActions;
        this.defaultAce = defaultAce;
        this.roleDomainId = principalWithActions.getDomainId();
        this.category = principalWithActions.getPrincipalCategory();
    }

    public Long getResourceId() {
        return resourceId;
    }

    public PrincipalWithActions getPrincipalWithActions() {
        return principalWithActions;
    }

    /**
     * @return the default ACE the entry comes from, or <code>null</code>
     */
    public DefaultAce getDefaultAce() {
        return defaultAce;
    }

    /**
     * @return domain of the role principal ("&lt;working-domainId&gt;" stands for the resource's domain)
     */
    public String getRoleDomainId() {
        return roleDomainId;
    }

    public void setRoleDomainId(String roleDomainId) {
        this.roleDomainId = roleDomainId;
    }

    public PrincipalCategory getCategory() {
        return category;
    }

    public void setCategory(PrincipalCategory category) {
        this.category = category;
    }
}
