package com.hp.systinet.license;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

/**
 * Messages of the licence check.
 */
public final class L10nLicense extends L10n {
    private static final long serialVersionUID = -1525339873508462751L;
    private static final String BUNDLE_NAME = L10nLicense.class.getPackage().getName() + ".licensemessages";

    public L10nLicense(String key) {
        super(key);
    }

    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
}
