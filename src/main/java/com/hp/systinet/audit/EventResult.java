package com.hp.systinet.audit;

/**
 * Outcome of an audited operation.
 */
public enum EventResult {
    /** The operation succeeded. */
    INFO,
    /** The operation failed. */
    ERROR,
    /** The operation succeeded for a part of its items only. */
    ERROR_PARTIAL,
    /** The operation was refused because the caller lacks the rights. */
    ERROR_ACCESS_DENIED
}
