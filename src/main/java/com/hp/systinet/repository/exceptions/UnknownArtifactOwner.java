package com.hp.systinet.repository.exceptions;

import org.hp.systinet.localization.L10n;

/**
 * Thrown when the owner of a new artifact cannot be determined.
 */
public class UnknownArtifactOwner extends RepositoryException {
    private static final long serialVersionUID = 3412808796618146306L;

    public UnknownArtifactOwner(L10n message) {
        super(message);
    }
}
