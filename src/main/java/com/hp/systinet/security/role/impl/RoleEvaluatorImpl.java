package com.hp.systinet.security.role.impl;

import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.role.RoleEvaluator;

/**
 * {@link RoleEvaluator} asking the {@link SecurityContext}; the home domain is the context's working domain.
 */
public class RoleEvaluatorImpl implements RoleEvaluator {

    public boolean isInRole(SecurityContext ctx, String roleId) {
        return ctx != null && ctx.isInRole(roleId, ctx.getWorkingDomainId());
    }

    public boolean isInRole(String domainLocalId, SecurityContext ctx, String roleId) {
        return ctx != null && ctx.isInRole(roleId, domainLocalId);
    }
}
