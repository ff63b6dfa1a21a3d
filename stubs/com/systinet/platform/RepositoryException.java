// Stand-in for com.systinet.platform.RepositoryException, the legacy exception of the Systinet registry platform
// (outside this program; distinct from com.hp.systinet.repository.exceptions.RepositoryException).
package com.systinet.platform;

/**
 * Failure reported by the registry's legacy platform layer.
 */
public class RepositoryException extends Exception {
    private static final long serialVersionUID = 1306557210447151364L;

    public RepositoryException(String message) {
        super(message);
    }

    public RepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
