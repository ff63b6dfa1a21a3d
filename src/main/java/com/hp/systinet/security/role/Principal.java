package com.hp.systinet.security.role;

import com.hp.systinet.security.acl.PrincipalCategory;

import java.io.Serializable;

/**
 * A user, group or role. Its encoded form, stored as an artifact's owner, is
 * <code>&lt;category prefix&gt;:&lt;name&gt;</code> for groups and roles ("group:NAME", "role:NAME") and the plain name for users.
 * A string without a known prefix decodes to a user of that name.
 */
public final class Principal implements Serializable {

    private static final long serialVersionUID = 4127754468154327519L;
    private static final char SEPARATOR = ':';

    private final PrincipalCategory principalCategory;
    private final String principalName;

    private Principal(PrincipalCategory principalCategory, String principalName) {
        this.principalCategory = principalCategory;
        this.principalName = principalName;
    }

    public static Principal getUserPrincipal(String userName) {
        return new Principal(PrincipalCategory.USER, userName);
    }

    public static Principal getGroupPrincipal(String groupName) {
        return new Principal(PrincipalCategory.GROUP, groupName);
    }

    public static Principal getRolePrincipal(String roleName) {
        return new Principal(PrincipalCategory.ROLE, roleName);
    }

    /**
     * Decodes the result of {@link #encodePrincipal()}.
     *
     * @param encodedId encoded principal, e.g. "group:developers"
     * @return the principal, or <code>null</code> for a <code>null</code> argument
     */
    public static Principal getPrincipalFromEncodedId(String encodedId) {
        if (encodedId == null) {
            return null;
        }
        int idx = encodedId.indexOf(SEPARATOR);
        if (idx > 0) {
            String prefix = encodedId.substring(0, idx);
            for (PrincipalCategory category : PrincipalCategory.values()) {
                if (category.getPrefix().equals(prefix)) {
                    return new Principal(category, encodedId.substring(idx + 1));
                }
            }
        }
        return getUserPrincipal(encodedId);
    }

    /**
     * @return the encoded form: a user is encoded as its plain name (the form artifacts store as their owner),
     *         groups and roles with their prefix, e.g. "group:developers"
     */
    public String encodePrincipal() {
        if (principalCategory == PrincipalCategory.USER) {
            return principalName;
        }
        return principalCategory.getPrefix() + SEPARATOR + principalName;
    }

    public PrincipalCategory getPrincipalCategory() {
        return principalCategory;
    }

    public String getPrincipalName() {
        return principalName;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Principal)) {
            return false;
        }
        Principal other = (Principal) o;
        return principalCategory == other.principalCategory && principalName.equals(other.principalName);
    }

    public int hashCode() {
        return 31 * principalCategory.hashCode() + principalName.hashCode();
    }

    public String toString() {
        return encodePrincipal();
    }
}
