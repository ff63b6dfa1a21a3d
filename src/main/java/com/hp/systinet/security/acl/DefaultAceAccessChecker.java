package com.hp.systinet.security.acl;

import com.hp.systinet.repository.exceptions.AccessControlException;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.l10n.L10nSecurity;

import java.util.List;

/**
 * Checks that the current user may write default ACEs: only an administrator may.
 */
public final class DefaultAceAccessChecker {

    private DefaultAceAccessChecker() {
    }

    /**
     * @throws AccessControlException when the current user may not write the default ACE
     */
    public static void checkWriteAccess(DefaultAce defaultAce) {
        checkWriteAccess(defaultAce == null ? null : defaultAce.getDefaultAceDomainId());
    }

    /**
     * @throws AccessControlException when the current user may not write one of the default ACEs
     */
    public static void checkWriteAccess(List<DefaultAce> defaultAces) {
        if (defaultAces == null || defaultAces.isEmpty()) {
            checkWriteAccess((String) null);
            return;
        }
        for (DefaultAce defaultAce : defaultAces) {
            checkWriteAccess(defaultAce);
        }
    }

    /**
     * @param defaultAceDomainId domain of the default ACE, may be <code>null</code>
     * @throws AccessControlException when there is no current user or the user is not an administrator
     */
    public static void checkWriteAccess(String defaultAceDomainId) {
        SecurityContext ctx = SecurityContext.current();
        if (ctx == null) {
            throw new AccessControlException(new L10nSecurity("cannot_get_current_user"));
        }
        if (!ctx.isAdmin()) {
            throw new AccessControlException(
                    new L10nSecurity("cannot_write_default_acl", new Object[]{ctx.getName(), defaultAceDomainId}));
        }
    }
}
