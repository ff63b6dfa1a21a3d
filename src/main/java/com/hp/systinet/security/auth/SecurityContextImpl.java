package com.hp.systinet.security.auth;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Plain {@link SecurityContext} filled by the platform's login through its setters.
 */
public class SecurityContextImpl extends SecurityContext {

    private String name;
    private boolean admin;
    private String workingDomainId;
    private Set<String> groups = new HashSet<String>();
    private Map<String, Set<String>> roles = new HashMap<String, Set<String>>();
    private Map<String, String> primaryOwners = new HashMap<String, String>();
    private Map<String, Object> contextProperties = new HashMap<String, Object>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getWorkingDomainId() {
        return workingDomainId;
    }

    public void setWorkingDomainId(String workingDomainId) {
        this.workingDomainId = workingDomainId;
    }

    public Collection<String> getGroups() {
        return groups;
    }

    public void setGroups(Set<String> groups) {
        this.groups = groups == null ? new HashSet<String>() : groups;
    }

    /**
     * @return role names of the user keyed by domain id
     */
    public Map<String, Set<String>> getRoles() {
        return roles;
    }

    public void setRoles(Map<String, Set<String>> roles) {
        this.roles = roles == null ? new HashMap<String, Set<String>>() : roles;
    }

    /**
     * @param domainId domain id, <code>null</code> for the working domain
     * @return role names of the user in the domain, never <code>null</code>
     */
    public Set<String> getRoles(String domainId) {
        Set<String> domainRoles = roles.get(domainId == null ? workingDomainId : domainId);
        return domainRoles == null ? new HashSet<String>() : domainRoles;
    }

    public boolean isInRole(String roleName, String domainId) {
        return roleName != null && getRoles(domainId).contains(roleName);
    }

    public String getPrimaryOwnerAsString(String domainId) {
        return primaryOwners.get(domainId);
    }

    /**
     * @param primaryOwners encoded primary owner keyed by domain id
     */
    public void setPrimaryOwners(Map<String, String> primaryOwners) {
        this.primaryOwners = primaryOwners == null ? new HashMap<String, String>() : primaryOwners;
    }

    /**
     * @return further properties of the login, e.g. "user.account"
     */
    public Map<String, Object> getContextProperties() {
        return contextProperties;
    }

    public void setContextProperties(Map<String, Object> contextProperties) {
        this.contextProperties = contextProperties == null ? new HashMap<String, Object>() : contextProperties;
    }
}
