// Stand-in for org.systinet.uddi.InvalidParameterException of the Systinet UDDI registry (outside this program).
package org.systinet.uddi;

/**
 * Thrown by the UDDI registry when a call gets an invalid parameter.
 */
public class InvalidParameterException extends Exception {
    private static final long serialVersionUID = 8177467036207364823L;

    public InvalidParameterException(String message) {
        super(message);
    }
}
