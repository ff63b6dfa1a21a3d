package com.hp.systinet.repository.exceptions;

import com.hp.systinet.repository.structures.FailInfo;

import org.hp.systinet.localization.L10n;

/**
 * Thrown when the current user is not permitted to perform an operation on an artifact.
 */
public class AccessControlException extends RepositoryException {
    private static final long serialVersionUID = -1968393532467011373L;

    public AccessControlException(L10n message) {
        super(message);
    }

    public AccessControlException(L10n message, FailInfo failInfo) {
        super(message, failInfo);
    }
}
