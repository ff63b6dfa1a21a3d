package com.hp.systinet.repository.exceptions;

import com.hp.systinet.repository.structures.FailInfo;

import org.hp.systinet.localization.L10n;
import org.hp.systinet.localization.LocalizedRuntimeException;

/**
 * Unchecked exception of the repository service, with a localized message and optionally the failure info of the
 * artifact concerned.
 */
public class RepositoryException extends LocalizedRuntimeException {
    private static final long serialVersionUID = 2214470745562166212L;

    private final FailInfo failInfo;

    public RepositoryException(L10n message) {
        super(message);
        this.failInfo = null;
    }

    public RepositoryException(L10n message, FailInfo failInfo) {
        super(message);
        this.failInfo = failInfo;
    }

    public RepositoryException(L10n message, Throwable cause) {
        super(message, cause);
        this.failInfo = null;
    }

    public RepositoryException(Throwable cause) {
        super(null, cause);
        this.failInfo = null;
    }

    /**
     * @return the failure info given at construction, or null
     */
    public FailInfo getFailInfo() {
        return failInfo;
    }
}
