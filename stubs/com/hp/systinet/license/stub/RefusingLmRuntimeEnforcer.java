// Stand-in for the licence manager of the Systinet platform (outside this program): no licence is ever valid.
package com.hp.systinet.license.stub;

import com.hp.systinet.license.LmRuntimeEnforcer;

/**
 * Licence enforcer that refuses every call.
 */
public class RefusingLmRuntimeEnforcer implements LmRuntimeEnforcer {
    /**
     * Always false: there is no licence.
     */
    public boolean checkLicense() {
        return false;
    }
}
