package com.hp.systinet.report;

import java.util.List;

/**
 * Access to the execution reports of report artifacts.
 */
public interface ExecutionReportService {
    /**
     * Returns the execution reports of the given type recorded for the report with the given REST path
     * (an empty list when there are none); the list may be modified by the caller.
     */
    <T> List<T> findReport(String path, Class<T> type);

    /**
     * Deletes the execution report with the given id.
     */
    void deleteReport(Long id);
}
