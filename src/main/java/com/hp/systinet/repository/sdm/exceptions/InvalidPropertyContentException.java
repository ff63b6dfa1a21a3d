package com.hp.systinet.repository.sdm.exceptions;

import org.hp.systinet.localization.L10n;

import java.util.ArrayList;
import java.util.List;

/**
 * A property value has invalid content; several failures can be merged into one exception.
 */
public class InvalidPropertyContentException extends SdmException {
    private static final long serialVersionUID = 4187753390116237409L;

    private final List<L10n> messages = new ArrayList<L10n>();

    public InvalidPropertyContentException(L10n message) {
        super(message);
        messages.add(message);
    }

    /**
     * Accumulates the failures of another exception into this one.
     * @param other another validation failure
     */
    public void merge(InvalidPropertyContentException other) {
        messages.addAll(other.messages);
    }
}
