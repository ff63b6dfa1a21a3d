package com.hp.systinet.security.bulk.service.visitor;

import com.hp.systinet.security.bulk.report.BulkSecurityReportItem;

/**
 * Collects the progress of a bulk principal operation.
 */
public interface PrincipalVisitor {

    /** Records one changed resource. */
    void reportProgress(BulkSecurityReportItem item);
}
