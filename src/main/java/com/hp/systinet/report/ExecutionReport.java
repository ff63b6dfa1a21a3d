package com.hp.systinet.report;

import java.util.Date;

/**
 * The record of one execution of a report.
 */
public interface ExecutionReport {
    /** The id of this execution report. */
    Long getId();

    /** The state of the execution. */
    ExecutionStatus getStatus();

    /** The time after which a RUNNING execution is considered dead. */
    Date getExpiryTime();
}
