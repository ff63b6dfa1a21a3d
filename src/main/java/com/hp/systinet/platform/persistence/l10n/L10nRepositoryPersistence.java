package com.hp.systinet.platform.persistence.l10n;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

/**
 * Messages of the repository persistence layer (bundle persistencemessages of this package).
 */
public final class L10nRepositoryPersistence extends L10n {
    private static final long serialVersionUID = -3871264418337903412L;
    private static final String BUNDLE_NAME = L10nRepositoryPersistence.class.getPackage().getName() + ".persistencemessages";

    public L10nRepositoryPersistence(String key) {
        super(key);
    }

    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
}
