package com.hp.systinet.security.role;

import com.hp.systinet.security.auth.SecurityContext;

/**
 * Evaluates the roles of a user.
 */
public interface RoleEvaluator {

    /**
     * @return true if the user of the context has the role in his home domain
     */
    boolean isInRole(SecurityContext ctx, String roleId);

    /**
     * @return true if the user of the context has the role in the domain specified by domainLocalId
     */
    boolean isInRole(String domainLocalId, SecurityContext ctx, String roleId);
}
