package com.hp.systinet.security.acl;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.role.Principal;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Stores and evaluates the ACLs of resources and the default ACL (default ACEs applied to new artifacts).
 */
public interface AclManager {

    /** Adds the given concrete ACL entries (each names its resource). */
    void addAcl(List<Ace> aces);

    /** Adds the entries to the ACL of the resource. */
    void addAcl(ResourceInfo resource, List<PrincipalWithActions> acl);

    /** Adds one concrete ACL entry. */
    void addAce(Ace ace);

    /** Replaces the ACL of the resource by the entries. */
    void setAcl(ResourceInfo resource, List<PrincipalWithActions> acl);

    /** Removes the entries from the ACL of the resource. */
    void deleteAcl(ResourceInfo resource, List<PrincipalWithActions> acl);

    /** Drops the whole ACL of each resource. */
    void deleteAcl(List<ResourceInfo> resources);

    /** Returns the ACL of the resource. */
    List<PrincipalWithActions> getAcl(ResourceInfo resource);

    /** Returns the ACL of the resource split into (entries not from default ACEs, entries from default ACEs). */
    Pair<List<PrincipalWithActions>, List<PrincipalWithActions>> getDefaultNonDefaultAcl(ResourceInfo resource);

    /** Moves every ACL entry and owner entry of the encoded principal currentOwner to newOwner. */
    void changeAclOwner(String currentOwner, String newOwner);

    /** Sets the owner entry of the resource (the owner is granted every action) in the domain. */
    void setOwnerAce(Long resourceId, Principal owner, String domainId);

    /** Returns true if the user of the context may do the action on the resource. */
    boolean isPermitted(SecurityContext ctx, ResourceInfo resource, Action action);

    /**
     * Returns the default ACEs whose role domain is in roleDomainIds and whose domain is in
     * defaultAceDomainIds; an empty collection does not restrict.
     */
    List<DefaultAce> getDefaultAcl(Collection<String> roleDomainIds, Collection<String> defaultAceDomainIds);

    /** Adds the default ACEs. */
    void addDefaultAcl(List<DefaultAce> defaultAces);

    /** Adds one default ACE. */
    void addDefaultAce(DefaultAce defaultAce);

    /** Creates, stores and returns a default ACE for the role. */
    DefaultAce addDefaultAce(String roleName, Action action, Set<DefaultAceCondition> conditions,
                             String roleDomainId, String defaultAceDomainId);

    /** Deletes the default ACE; with cascadeDelete also the ACL entries created from it. */
    void deleteDefaultAce(DefaultAce defaultAce, boolean cascadeDelete);

    /** Returns the ids of the resources that received ACL entries from the default ACE. */
    Iterator<Long> getResourcesWithDefaultAce(DefaultAce defaultAce);

    /** Takes the exclusive lock on the default ACL (held until the transaction ends). */
    void acquireExclusiveLockOnDefaultAce();

    /** Takes the shared lock on the default ACL (held until the transaction ends). */
    void acquireSharedLockOnDefaultAce();
}
