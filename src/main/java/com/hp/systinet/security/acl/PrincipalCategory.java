package com.hp.systinet.security.acl;

/**
 * Kind of a principal; the prefix is used in the encoded form of a principal (e.g. "group:developers").
 */
public enum PrincipalCategory {
    USER("user"),
    GROUP("group"),
    ROLE("role");

    private final String prefix;

    PrincipalCategory(String prefix) {
        this.prefix = prefix;
    }

    /**
     * @return the prefix of the encoded form, without the colon
     */
    public String getPrefix() {
        return prefix;
    }
}
