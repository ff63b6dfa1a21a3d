package com.hp.systinet.um.account;

/**
 * Checked exception of the account store, carrying a localized message.
 */
public class LocalizedAccountException extends Exception {

    private static final long serialVersionUID = -2245870316262395012L;

    public LocalizedAccountException(String message) {
        super(message);
    }
}
