package com.hp.systinet.report;

/**
 * State of one execution of a report.
 */
public enum ExecutionStatus {
    /** The execution is in progress. */
    RUNNING,
    /** The execution ended successfully. */
    FINISHED,
    /** The execution ended with an error. */
    FAILED
}
