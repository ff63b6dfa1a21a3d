package com.hp.systinet.license;

/**
 * Strategy of the licence manager that decides whether the licensed functionality may be used.
 */
public interface LmRuntimeEnforcer {
    /**
     * Returns true when a valid licence allows the call, false when the call must be refused with a
     * {@link LicenseException}.
     */
    boolean checkLicense();
}
