package org.hp.systinet.localization;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized message: a key of a resource bundle plus its positional arguments ({0}, {1}, ...). Subclasses name
 * the bundle through {@link #getBundle(Locale)}; the text is formatted with {@link MessageFormat}.
 */
public abstract class L10n implements Serializable {
    private static final long serialVersionUID = -3620532815384127713L;

    private final String key;

    private final List<Object> params = new ArrayList<Object>();

    protected L10n(String key) {
        this.key = key;
    }

    protected L10n(String key, Object[] params) {
        this.key = key;
        if (params != null) {
            for (Object param : params) {
                this.params.add(param);
            }
        }
    }

    /**
     * Appends the next positional argument of the message.
     * @param param the argument
     * @return this message
     */
    public L10n arg(Object param) {
        params.add(param);
        return this;
    }

    /**
     * Returns the formatted text of the message in the default locale, or the key when the bundle or the key is
     * missing.
     * @return the localized text
     */
    public String getString() {
        Locale locale = Locale.getDefault();
        String pattern;
        try {
            pattern = getBundle(locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        return new MessageFormat(pattern, locale).format(params.toArray());
    }

    public String toString() {
        return getString();
    }

    /**
     * Returns the resource bundle holding the messages of this kind.
     * @param locale locale of the bundle
     * @return the bundle
     */
    protected abstract ResourceBundle getBundle(Locale locale);
}
