package com.hp.systinet.um.account;

import org.hp.systinet.localization.L10n;

/**
 * Checked exception of the account store, carrying a localized message.
 */
public class LocalizedAccountException extends Exception {

    private static final long serialVersionUID = -2245870316262395012L;

    private final L10n l10n;

    public LocalizedAccountException(L10n message) {
        super(message == null ? null : message.toString());
        this.l10n = message;
    }

    public LocalizedAccountException(String message) {
        super(message);
        this.l10n = null;
    }

    public String getLocalizedMessage() {
        return l10n == null ? getMessage() : l10n.getString();
    }
}
