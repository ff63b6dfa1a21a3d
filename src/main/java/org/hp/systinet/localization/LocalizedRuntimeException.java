package org.hp.systinet.localization;

/**
 * Unchecked exception carrying a localized message; its message is the formatted text of the {@link L10n}, or the
 * message of the cause when there is no L10n.
 */
public class LocalizedRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 4459210541231797856L;

    private final L10n l10n;

    public LocalizedRuntimeException(L10n message) {
        super();
        this.l10n = message;
    }

    public LocalizedRuntimeException(L10n message, Throwable cause) {
        super(cause);
        this.l10n = message;
    }

    public String getMessage() {
        if (l10n != null) {
            return l10n.getString();
        }
        return super.getMessage();
    }

    public String getLocalizedMessage() {
        return getMessage();
    }
}
