package com.hp.systinet.security.auth;

import java.util.Collection;

/**
 * Security context of the calling user: name, groups, roles per domain, admin flag and working domain.
 * The platform's login sets it for the current thread with {@link #setCurrent(SecurityContext)};
 * the repository reads it with {@link #current()}.
 */
public abstract class SecurityContext {

    private static final ThreadLocal<SecurityContext> CURRENT = new ThreadLocal<SecurityContext>();

    /**
     * @return the security context of the current thread, or <code>null</code> when no user is logged in
     */
    public static SecurityContext current() {
        return CURRENT.get();
    }

    /**
     * Sets the security context of the current thread; <code>null</code> clears it.
     *
     * @param context the context of the logged in user
     */
    public static void setCurrent(SecurityContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    /**
     * @return login name of the user, or <code>null</code> when unknown
     */
    public abstract String getName();

    /**
     * @return true if the user is an administrator
     */
    public abstract boolean isAdmin();

    /**
     * @return names of the groups the user belongs to
     */
    public abstract Collection<String> getGroups();

    /**
     * @param roleName role name
     * @param domainId domain of the role, <code>null</code> for the working domain
     * @return true if the user has the role in the domain
     */
    public abstract boolean isInRole(String roleName, String domainId);

    /**
     * @return the working domain of the user, or <code>null</code>
     */
    public abstract String getWorkingDomainId();

    /**
     * @param domainId domain id
     * @return the primary owner (encoded principal) defined for the domain, or <code>null</code>
     */
    public abstract String getPrimaryOwnerAsString(String domainId);
}
