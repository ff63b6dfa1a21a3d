package com.hp.systinet.security.acl;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A default ACL entry: the principal (usually a role) gets the action on every artifact of the
 * default ACE's domain (and subdomains) that matches the conditions.
 */
public class DefaultAce implements Serializable {

    private static final long serialVersionUID = -3412830216390946017L;

    private Long id;
    private String name;
    private PrincipalCategory category = PrincipalCategory.ROLE;
    private Action action;
    private String roleDomainId;
    private String defaultAceDomainId;
    private Set<DefaultAceCondition> conditions = new HashSet<DefaultAceCondition>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return role or principal name
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PrincipalCategory getCategory() {
        return category;
    }

    public void setCategory(PrincipalCategory category) {
        this.category = category;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * @return domain where the role is defined; "&lt;working-domainId&gt;" stands for the artifact's domain
     */
    public String getRoleDomainId() {
        return roleDomainId;
    }

    public void setRoleDomainId(String roleDomainId) {
        this.roleDomainId = roleDomainId;
    }

    /**
     * @return domain whose artifacts (subdomains included) the default ACE applies to
     */
    public String getDefaultAceDomainId() {
        return defaultAceDomainId;
    }

    public void setDefaultAceDomainId(String defaultAceDomainId) {
        this.defaultAceDomainId = defaultAceDomainId;
    }

    public Set<DefaultAceCondition> getConditions() {
        return conditions;
    }

    public void setConditions(Set<DefaultAceCondition> conditions) {
        this.conditions = conditions == null ? new HashSet<DefaultAceCondition>() : conditions;
    }

    public String toString() {
        return "DefaultAce[" + id + ", " + category + ":" + name + "@" + roleDomainId + ", " + action + ", domain "
                + defaultAceDomainId + ", " + conditions + "]";
    }
}
