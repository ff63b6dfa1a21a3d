package com.hp.systinet.security;

import com.hp.systinet.security.auth.SecurityContext;

/**
 * Gives access to the security context of the calling user.
 */
public interface SecurityManager {

    /**
     * @return the security context of the current thread (as {@link SecurityContext#current()}), or <code>null</code>
     */
    SecurityContext getCurrentSecurityContext();
}
