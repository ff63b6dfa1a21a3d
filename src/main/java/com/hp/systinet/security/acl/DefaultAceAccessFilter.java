package com.hp.systinet.security.acl;

import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.auth.SecurityContextImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters default ACEs to those the current user may see: an administrator sees all; another user sees the
 * default ACEs of the domains in which he holds a role (only a {@link SecurityContextImpl} tells the roles);
 * without a current user nothing is visible.
 */
public final class DefaultAceAccessFilter {

    private DefaultAceAccessFilter() {
    }

    /**
     * @param defaultAces default ACEs, may be <code>null</code>
     * @return the default ACEs the current user may access, in input order
     */
    public static List<DefaultAce> accessFilter(List<DefaultAce> defaultAces) {
        List<DefaultAce> result = new ArrayList<DefaultAce>();
        SecurityContext ctx = SecurityContext.current();
        if (defaultAces == null || ctx == null) {
            return result;
        }
        if (ctx.isAdmin()) {
            result.addAll(defaultAces);
            return result;
        }
        if (ctx instanceof SecurityContextImpl) {
            SecurityContextImpl impl = (SecurityContextImpl) ctx;
            for (DefaultAce defaultAce : defaultAces) {
                String domainId = defaultAce.getDefaultAceDomainId();
                if (domainId != null && !impl.getRoles(domainId).isEmpty()) {
                    result.add(defaultAce);
                }
            }
        }
        return result;
    }
}
