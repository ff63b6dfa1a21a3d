package com.hp.systinet.license;

/**
 * Thrown when the licence check of an {@link LmRuntimeEnforcer} refuses a call.
 */
public class LicenseException extends RuntimeException {
    private static final long serialVersionUID = -6046385322458227311L;

    private final transient LmRuntimeEnforcer enforcer;

    public LicenseException(LmRuntimeEnforcer enforcer) {
        super(new L10nLicense("license_check_failed").getString());
        this.enforcer = enforcer;
    }

    /**
     * The enforcer that refused the call.
     */
    public LmRuntimeEnforcer getEnforcer() {
        return enforcer;
    }
}
