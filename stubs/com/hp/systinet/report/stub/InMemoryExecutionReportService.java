// Stand-in for the report execution engine of the Systinet platform (outside this program): execution reports
// are recorded in memory by the caller instead of being produced by running reports.
package com.hp.systinet.report.stub;

import com.hp.systinet.report.ExecutionReport;
import com.hp.systinet.report.ExecutionReportService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps execution reports in memory by the REST path of their report artifact.
 */
public class InMemoryExecutionReportService implements ExecutionReportService {
    private final Map<String, List<ExecutionReport>> reportsByPath = new HashMap<String, List<ExecutionReport>>();

    /**
     * Records an execution of the report with the given REST path.
     */
    public synchronized void addReport(String path, ExecutionReport report) {
        List<ExecutionReport> reports = reportsByPath.get(path);
        if (reports == null) {
            reports = new ArrayList<ExecutionReport>();
            reportsByPath.put(path, reports);
        }
        reports.add(report);
    }

    public synchronized <T> List<T> findReport(String path, Class<T> type) {
        List<T> result = new ArrayList<T>();
        List<ExecutionReport> reports = reportsByPath.get(path);
        if (reports != null) {
            for (ExecutionReport report : reports) {
                if (type.isInstance(report)) {
                    result.add(type.cast(report));
                }
            }
        }
        return result;
    }

    public synchronized void deleteReport(Long id) {
        for (Iterator<List<ExecutionReport>> lists = reportsByPath.values().iterator(); lists.hasNext();) {
            List<ExecutionReport> reports = lists.next();
            for (Iterator<ExecutionReport> it = reports.iterator(); it.hasNext();) {
                Long reportId = it.next().getId();
                if (reportId == null ? id == null : reportId.equals(id)) {
                    it.remove();
                }
            }
            if (reports.isEmpty()) {
                lists.remove();
            }
        }
    }
}
