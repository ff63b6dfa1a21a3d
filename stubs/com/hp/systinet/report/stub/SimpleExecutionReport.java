// Part of the stand-in for the report execution engine of the Systinet platform (outside this program).
package com.hp.systinet.report.stub;

import com.hp.systinet.report.ExecutionReport;
import com.hp.systinet.report.ExecutionStatus;

import java.util.Date;

/**
 * An execution report bean kept by {@link InMemoryExecutionReportService}.
 */
public class SimpleExecutionReport implements ExecutionReport {
    private Long id;
    private ExecutionStatus status;
    private Date expiryTime;

    public SimpleExecutionReport(Long id, ExecutionStatus status, Date expiryTime) {
        this.id = id;
        this.status = status;
        this.expiryTime = expiryTime;
    }

    public Long getId() {
        return id;
    }

    public ExecutionStatus getStatus() {
        return status;
    }

    public Date getExpiryTime() {
        return expiryTime;
    }
}
