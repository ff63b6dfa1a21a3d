package com.hp.systinet.security.acl;

/**
 * An action that an ACL entry allows on a resource.
 */
public enum Action {
    READ,
    WRITE,
    WRITE_ACL,
    WRITE_OWNERSHIP
}
