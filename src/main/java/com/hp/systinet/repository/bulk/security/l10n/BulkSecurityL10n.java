package com.hp.systinet.repository.bulk.security.l10n;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

/**
 * Localized messages of bulk security operations (bundle bulksecuritymessages).
 */
public final class BulkSecurityL10n extends L10n {
    private static final long serialVersionUID = 5418106927377853921L;
    private static final String BUNDLE_NAME = BulkSecurityL10n.class.getPackage().getName() + ".bulksecuritymessages";

    public BulkSecurityL10n(String key, Object[] parameters) {
        super(key, parameters);
    }

    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
}
