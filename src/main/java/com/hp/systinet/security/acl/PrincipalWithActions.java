package com.hp.systinet.security.acl;

import com.hp.systinet.security.role.Principal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One ACL entry: a principal (name and category), the domain of a role principal and the allowed actions.
 */
public class PrincipalWithActions implements Serializable {

    private static final long serialVersionUID = -6319236051406519452L;

    private final String principal;
    private final PrincipalCategory principalCategory;
    private final String domainId;
    private final List<Action> actions = new ArrayList<Action>();

    /**
     * @param principal the principal
     * @param domainId  domain of a role principal, <code>null</code> for a user or group
     * @param action    allowed action
     */
    public PrincipalWithActions(Principal principal, String domainId, Action action) {
        this(principal.getPrincipalName(), principal.getPrincipalCategory(), domainId, action);
    }

    /**
     * Entry of a role (as created from a default ACE).
     *
     * @param principalName role name
     * @param roleDomainId  domain of the role
     * @param action        allowed action
     */
    public PrincipalWithActions(String principalName, String roleDomainId, Action action) {
        this(principalName, PrincipalCategory.ROLE, roleDomainId, action);
    }

    /**
     * @param principalName     principal name
     * @param principalCategory category of the principal
     * @param action            allowed action
     */
    public PrincipalWithActions(String principalName, PrincipalCategory principalCategory, Action action) {
        this(principalName, principalCategory, null, action);
    }

    private PrincipalWithActions(String principalName, PrincipalCategory principalCategory, String domainId,
                                 Action action) {
        this.principal = principalName;
        this.principalCategory = principalCategory;
        this.domainId = domainId;
        if (action != null) {
            actions.add(action);
        }
    }

    /**
     * @return the principal name
     */
    public String getPrincipal() {
        return principal;
    }

    public PrincipalCategory getPrincipalCategory() {
        return principalCategory;
    }

    /**
     * @return domain of a role principal, or <code>null</code>
     */
    public String getDomainId() {
        return domainId;
    }

    public Collection<Action> getActions() {
        return actions;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrincipalWithActions)) {
            return false;
        }
        PrincipalWithActions other = (PrincipalWithActions) o;
        return eq(principal, other.principal) && principalCategory == other.principalCategory
                && eq(domainId, other.domainId) && actions.equals(other.actions);
    }

    public int hashCode() {
        int h = principal == null ? 0 : principal.hashCode();
        h = 31 * h + (principalCategory == null ? 0 : principalCategory.hashCode());
        h = 31 * h + (domainId == null ? 0 : domainId.hashCode());
        return 31 * h + actions.hashCode();
    }

    public String toString() {
        return principalCategory + ":" + principal + (domainId == null ? "" : "@" + domainId) + actions;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
