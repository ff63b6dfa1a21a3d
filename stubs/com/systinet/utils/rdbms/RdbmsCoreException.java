// Stand-in for com.systinet.utils.rdbms.RdbmsCoreException of the Systinet registry's database template layer
// (outside this program).
package com.systinet.utils.rdbms;

/**
 * Failure of the registry's database template layer.
 */
public class RdbmsCoreException extends Exception {
    private static final long serialVersionUID = -4629154120948617640L;

    public RdbmsCoreException(String message) {
        super(message);
    }
}
