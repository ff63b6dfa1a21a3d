package com.hp.systinet.security;

import com.hp.systinet.security.auth.SecurityContext;

/**
 * Singleton {@link SecurityManager} reading the thread's {@link SecurityContext}.
 */
public final class SecurityManagerImpl implements SecurityManager {

    private static final SecurityManagerImpl INSTANCE = new SecurityManagerImpl();

    private SecurityManagerImpl() {
    }

    public static SecurityManager instance() {
        return INSTANCE;
    }

    public SecurityContext getCurrentSecurityContext() {
        return SecurityContext.current();
    }
}
