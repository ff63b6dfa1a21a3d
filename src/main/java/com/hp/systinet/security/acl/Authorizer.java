package com.hp.systinet.security.acl;

import com.hp.systinet.security.auth.SecurityContext;

import java.util.Collection;
import java.util.List;

/**
 * Decides what the user of a security context may do on resources.
 */
public interface Authorizer {

    /**
     * Returns, in input order, the resources on which every action is permitted; the others are added to
     * nonPermittedOut.
     */
    List<ResourceInfo> filterPermittedResources(SecurityContext ctx, List<ResourceInfo> resources,
                                                Collection<Action> actions, List<ResourceInfo> nonPermittedOut);

    /** Returns the actions the user of the context may do on the resource. */
    List<Action> getEffectiveActions(SecurityContext ctx, ResourceInfo resource);

    /** Returns true if every action is permitted on the resource. */
    boolean isPermitted(SecurityContext ctx, ResourceInfo resource, Collection<Action> actions);
}
