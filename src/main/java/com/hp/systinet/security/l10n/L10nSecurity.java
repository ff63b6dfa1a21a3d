package com.hp.systinet.security.l10n;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

/**
 * Localized messages of the security layer (bundle securitymessages).
 */
public final class L10nSecurity extends L10n {
    private static final long serialVersionUID = -1876424090542372715L;
    private static final String BUNDLE_NAME = L10nSecurity.class.getPackage().getName() + ".securitymessages";

    public L10nSecurity(String key) {
        super(key);
    }

    public L10nSecurity(String key, Object[] parameters) {
        super(key, parameters);
    }

    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
}
