package com.hp.systinet.repository.exceptions;

import org.hp.systinet.localization.L10n;

/**
 * Thrown by an event listener (or the listener manager) to veto an operation.
 */
public class EventVetoException extends RepositoryException {
    private static final long serialVersionUID = 5567380240791525431L;

    public EventVetoException(L10n message) {
        super(message);
    }
}
