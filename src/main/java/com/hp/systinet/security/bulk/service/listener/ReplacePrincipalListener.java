package com.hp.systinet.security.bulk.service.listener;

import com.hp.systinet.security.bulk.service.visitor.PrincipalVisitor;
import com.hp.systinet.security.role.Principal;

/**
 * Takes part in replacing one principal by another across the platform.
 */
public interface ReplacePrincipalListener {

    /**
     * Moves whatever the listener manages from the principal <code>from</code> to <code>to</code>,
     * reporting each changed resource to the visitor.
     */
    void onPrincipalReplace(PrincipalVisitor visitor, Principal from, Principal to);
}
