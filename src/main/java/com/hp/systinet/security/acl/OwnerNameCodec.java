package com.hp.systinet.security.acl;

import com.hp.systinet.security.role.Principal;

/**
 * Converts principals to and from owner names, in the encoding of {@link Principal#encodePrincipal()}.
 */
public final class OwnerNameCodec {

    private OwnerNameCodec() {
    }

    /**
     * @return the owner name of the principal, e.g. "admin" for a user
     */
    public static String encodePrincipalAsOwnerName(Principal principal) {
        return principal.encodePrincipal();
    }

    /**
     * @return the owner name of the group, e.g. "group:developers"
     */
    public static String encodeGroupAsOwnerName(String groupName) {
        return Principal.getGroupPrincipal(groupName).encodePrincipal();
    }

    /**
     * @return the plain principal name of the owner name, or <code>null</code> for <code>null</code>
     */
    public static String decodeOwnerName(String ownerName) {
        Principal principal = Principal.getPrincipalFromEncodedId(ownerName);
        return principal == null ? null : principal.getPrincipalName();
    }
}
