package com.hp.systinet.platform.impl;

import com.hp.systinet.license.LicenseException;
import com.hp.systinet.license.LmRuntimeEnforcer;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.core.annotation.Order;

/**
 * LM check before methods of the repository service.
 * Checks LM all time, even in case only getters are used under license expiration.
 * In case the license check fails, LicenseException is thrown.
 */
@Aspect
@Order(100)
public class LmCheckerAspect {

    /**
     * Strategy that decides if and when we throw LicenseException.
     */
    private LmRuntimeEnforcer runtimeEnforcer;

    public void setLmRuntimeEnforcer(LmRuntimeEnforcer runtimeEnforcer) {
        this.runtimeEnforcer = runtimeEnforcer;
    }

    /**
     * Order 100 is lower than the event aspect's 200, so Spring runs this check before any event
     * handling.
     */
    @Before("target(com.hp.systinet.platform.impl.RepositoryServiceImpl)")
    public void checkLicense() {
        /*
         * strategy decides that Exception will be thrown
         */
        if (!runtimeEnforcer.checkLicense()) {
            // Thrown before the target method runs, so the call never executes.
            throw new LicenseException(runtimeEnforcer);
        }
    }
}
