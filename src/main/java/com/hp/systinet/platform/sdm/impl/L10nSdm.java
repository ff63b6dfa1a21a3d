package com.hp.systinet.platform.sdm.impl;

import java.util.Locale;
import java.util.ResourceBundle;

import org.hp.systinet.localization.L10n;

/**
 * Messages of the SDM model implementation.
 */
public final class L10nSdm extends L10n {
    private static final long serialVersionUID = 4187730925614498032L;
    private static final String BUNDLE_NAME = L10nSdm.class.getPackage().getName() + ".sdmmessages";

    public L10nSdm(String key) {
        super(key);
    }

    protected ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE_NAME, locale);
    }
}
