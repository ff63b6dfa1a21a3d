package com.hp.systinet.security.acl.impl;

import com.hp.systinet.security.acl.AclManager;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.Authorizer;
import com.hp.systinet.security.acl.ResourceInfo;
import com.hp.systinet.security.auth.SecurityContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * {@link Authorizer} over the {@link AclManager}: an administrator and the owner of a resource
 * ({@link ResourceInfo#getOwner()}) may do every action, anybody else what the ACL entries grant.
 */
public class AuthorizerImpl implements Authorizer {

    private AclManager aclManager;

    public void setAclManager(AclManager aclManager) {
        this.aclManager = aclManager;
    }

    public List<ResourceInfo> filterPermittedResources(SecurityContext ctx, List<ResourceInfo> resources,
                                                       Collection<Action> actions, List<ResourceInfo> nonPermittedOut) {
        List<ResourceInfo> permitted = new ArrayList<ResourceInfo>();
        for (ResourceInfo resource : resources) {
            if (isPermitted(ctx, resource, actions)) {
                permitted.add(resource);
            } else if (nonPermittedOut != null) {
                nonPermittedOut.add(resource);
            }
        }
        return permitted;
    }

    public List<Action> getEffectiveActions(SecurityContext ctx, ResourceInfo resource) {
        List<Action> actions = new ArrayList<Action>();
        if (ctx == null) {
            return actions;
        }
        if (isAdminOrOwner(ctx, resource)) {
            actions.addAll(Arrays.asList(Action.values()));
            return actions;
        }
        for (Action action : Action.values()) {
            if (aclManager.isPermitted(ctx, resource, action)) {
                actions.add(action);
            }
        }
        return actions;
    }

    public boolean isPermitted(SecurityContext ctx, ResourceInfo resource, Collection<Action> actions) {
        if (ctx == null) {
            return false;
        }
        if (isAdminOrOwner(ctx, resource)) {
            return true;
        }
        for (Action action : actions) {
            if (!aclManager.isPermitted(ctx, resource, action)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isAdminOrOwner(SecurityContext ctx, ResourceInfo resource) {
        return ctx.isAdmin() || AclManagerImpl.isHeldBy(ctx, resource.getOwner(), resource.getDomain());
    }
}
