package com.hp.systinet.security.util;

import com.hp.systinet.security.acl.PrincipalCategory;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.role.Principal;

/**
 * Static helpers on encoded principal names.
 */
public final class PrincipalNameUtils {

    private PrincipalNameUtils() {
    }

    /**
     * @param ownerName encoded owner (see {@link Principal#encodePrincipal()})
     * @param ctx security context, may be <code>null</code>
     * @return true if the owner is the user holding the context
     */
    public static boolean isOwnerEqualToContextHolder(String ownerName, SecurityContext ctx) {
        if (ownerName == null || ctx == null || ctx.getName() == null) {
            return false;
        }
        Principal owner = Principal.getPrincipalFromEncodedId(ownerName);
        return PrincipalCategory.USER.equals(owner.getPrincipalCategory())
                && owner.getPrincipalName().equals(ctx.getName());
    }
}
