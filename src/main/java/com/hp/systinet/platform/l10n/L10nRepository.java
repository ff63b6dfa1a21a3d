/*
 * Localized message type for repository errors, whose texts come from the repositorymessages
 * resource bundle in this same package.
 */
package com.hp.systinet.platform.l10n;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

public final class L10nRepository extends L10n {
    private static final long serialVersionUID = 2908741826830973127L;
    /**
     * Derived from the package name, so the bundle resolves to
     * com.hp.systinet.platform.l10n.repositorymessages.
     */
    private static final String BUNDLE_NAME = L10nRepository.class.getPackage().getName() + ".repositorymessages";

    public L10nRepository(String key) {
        super(key);
    }

    public L10nRepository(String key, Object[] parameters) {
        super(key, parameters);
    }

    /**
     * Varargs convenience: getMessage("k", a, b) builds a message with parameters {a, b}.
     */
    public static L10nRepository getMessage(String key, Object... parameters) {
        return new L10nRepository(key, parameters);
    }

    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
}
