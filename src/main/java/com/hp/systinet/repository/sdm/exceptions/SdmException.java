package com.hp.systinet.repository.sdm.exceptions;

import org.hp.systinet.localization.L10n;
import org.hp.systinet.localization.LocalizedRuntimeException;

/**
 * Unchecked failure of the SDM layer (model, artifacts, property values). Not a RepositoryException.
 */
public class SdmException extends LocalizedRuntimeException {
    private static final long serialVersionUID = -2243019583326091727L;

    public SdmException(L10n message) {
        super(message);
    }

    public SdmException(L10n message, Throwable cause) {
        super(message, cause);
    }
}
