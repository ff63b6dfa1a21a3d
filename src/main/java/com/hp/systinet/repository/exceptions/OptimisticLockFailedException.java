package com.hp.systinet.repository.exceptions;

import com.hp.systinet.repository.structures.FailInfo;

import org.hp.systinet.localization.L10n;

/**
 * Thrown when an artifact was changed by someone else since it was read, so the update is refused.
 */
public class OptimisticLockFailedException extends RepositoryException {
    private static final long serialVersionUID = -7381652294468802187L;

    public OptimisticLockFailedException(L10n message, FailInfo failInfo) {
        super(message, failInfo);
    }
}
