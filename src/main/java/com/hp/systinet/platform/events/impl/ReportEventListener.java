/*
 * Guards deletion and purging of report artifacts. Using the stored artifact's REST path, it finds
 * that report's execution reports and vetoes the operation while any is still running and
 * unexpired. Otherwise it deletes all of them. Both services must be injected through the required
 * setters.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.report.ExecutionReport;
import com.hp.systinet.report.ExecutionReportService;
import com.hp.systinet.report.ExecutionStatus;
import com.hp.systinet.repository.events.EventListenerAbstract;
import com.hp.systinet.repository.events.EventListenerDescriptor;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.exceptions.EventVetoException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactTool;
import com.hp.systinet.repository.sdm.generated.artifacts.sys.ReportArtifact;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Required;

@EventListenerDescriptor(
		types = { EventType.DELETE, EventType.PURGE },
		artifactSdmNames = "reportArtifact",
		placement = EventPlacement.PRE)
/**
 * Disallows delete or purge of a report while one of its execution reports is still running
 * and otherwise removes the corresponding execution reports.
 */

public class ReportEventListener extends EventListenerAbstract {

	private ExecutionReportService executionReportService;
	private ArtifactTool artifactTool;

	@SuppressWarnings("unchecked")
	public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
		// The stored artifact supplies the path; when the path is null, no execution reports are
		// looked up and the operation proceeds.
		final ReportArtifact art = (ReportArtifact) repositoryEvent.getStoredArtifact();
		String path = artifactTool.asRestProperties(art).get_path();
		if(path != null) {
			List<ExecutionReport> reports = executionReportService.findReport(path, ExecutionReport.class);
			Date currentTime = new Date();
			for (ExecutionReport report : reports) {
				// A RUNNING report whose expiry time has passed no longer blocks; e.g. one
				// expiring an hour from now vetoes, while one that expired an hour ago is deleted
				// with the rest.
				if (report.getStatus() == ExecutionStatus.RUNNING && currentTime.before(report.getExpiryTime())) {
					 //If there is running and not expired report, then job probably is still running
					 throw new EventVetoException(new L10nRepository("running.report.found"));
				}
			}
			// Deletion starts only after every report has passed the check, so a veto leaves all
			// execution reports in place.
			for (ExecutionReport report : reports) {
				executionReportService.deleteReport(report.getId());
			}
		}
		return repositoryEvent;
	}

	@Required
	public void setExecutionReportService(ExecutionReportService executionReportService) {
		this.executionReportService = executionReportService;
	}

	@Required
	public void setArtifactTool(ArtifactTool artifactTool) {
		this.artifactTool = artifactTool;
	}
}
