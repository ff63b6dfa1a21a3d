package com.hp.systinet.security.adapter.uddi;

import com.hp.systinet.security.auth.SecurityContextImpl;
import com.hp.systinet.um.account.LocalizedAccountException;

/**
 * Reads user attributes kept in the UDDI registry's account store.
 */
public interface UserAttributesAdapter {

    /**
     * @param ctx security context of the user, may be <code>null</code>
     * @return the user's primary group encoded as owner name (see OwnerNameCodec.encodeGroupAsOwnerName), or <code>null</code>
     * @throws LocalizedAccountException when the account cannot be read
     */
    String getPrimaryOwnerAsString(SecurityContextImpl ctx) throws LocalizedAccountException;
}
