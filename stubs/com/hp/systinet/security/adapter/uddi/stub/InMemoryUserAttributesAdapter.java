// Stand-in for the user attributes kept in the Systinet UDDI registry's account store (outside this program):
// the primary group of each login is kept in memory and set by the caller.
package com.hp.systinet.security.adapter.uddi.stub;

import com.hp.systinet.security.acl.OwnerNameCodec;
import com.hp.systinet.security.adapter.uddi.UserAttributesAdapter;
import com.hp.systinet.security.auth.SecurityContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers the primary group owner of a user from primary groups kept per login name.
 */
public class InMemoryUserAttributesAdapter implements UserAttributesAdapter {
    private final Map<String, String> primaryGroups = new HashMap<String, String>();

    /**
     * Sets the primary group of the given login name; a null group removes it.
     */
    public synchronized void setPrimaryGroup(String loginName, String groupName) {
        if (groupName == null) {
            primaryGroups.remove(loginName);
        } else {
            primaryGroups.put(loginName, groupName);
        }
    }

    /**
     * Returns the primary group of the context's user encoded as an owner name, or null for a null context or a
     * user without a primary group.
     */
    public synchronized String getPrimaryOwnerAsString(SecurityContextImpl ctx) {
        if (ctx == null || ctx.getName() == null) {
            return null;
        }
        String group = primaryGroups.get(ctx.getName());
        return group == null ? null : OwnerNameCodec.encodeGroupAsOwnerName(group);
    }
}
