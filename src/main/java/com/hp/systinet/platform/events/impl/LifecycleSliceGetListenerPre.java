/*
 * Before a get or find that asks for a lifecycle view, rewrites the command so it reads the
 * revision that view selects. For a get with LAST_APPROVED, the resolver picks the revision
 * number. For a find, it runs the query itself with the view settings removed, resolves each hit's
 * approved revision, and replaces the filter with an OR of uuid-and-revision pairs over the
 * history. It then restores the view settings for the later steps.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.BaseCommand;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.NullPropertyFilter;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.events.EventListenerAbstract;
import com.hp.systinet.repository.events.EventListenerDescriptor;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.slices.LifecycleSliceResolver;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.structures.FailInfo;

import java.util.Date;
import java.util.List;

import org.hp.systinet.localization.L10n;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Modify get and find commands to support lifecycle slices.
 */
@EventListenerDescriptor(
        types = {EventType.GET, EventType.FIND},
        placement = EventPlacement.PRE
)
public class LifecycleSliceGetListenerPre extends EventListenerAbstract {
    @Autowired(required = false)
    private LifecycleSliceResolver lifecycleSliceResolver = null;
    // Used to run the inner find; set through setRepositoryService.
    private RepositoryService repositoryService;
    
    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        GetCommand getCommand = repositoryEvent.getGetCommand();
        if (getCommand != null){
            if (getCommand.getLifecycleView() != null){
                Uuid uuid = getCommand.getUuid();
                Integer revision  = getCommand.getRevisionNumber();
                Date timeSlice = getCommand.getRevisionDate();
                Integer newRevision = revision;
                // Only LAST_APPROVED changes the revision; other views keep the requested one.
                if (getCommand.getLifecycleView().equals(BaseCommand.LifecycleView.LAST_APPROVED)){
                    newRevision = lifecycleSliceResolver.resolveApprovalRevision(uuid, revision, timeSlice);
                }

                // A resolved 0 fails with "artifact_does_not_exist" and -1 keeps the requested
                // revision. Any other value, null included, becomes the command's revision; for
                // example a requested 7 resolved to 4 makes the get read revision 4.
                if (newRevision != null){
                    if (newRevision == 0){
                        L10n msg = new L10nRepository("artifact_does_not_exist").arg(getCommand.getUuid().toString());
                        throw new RepositoryException(msg, new FailInfo(getCommand.getUuid(), null, null,null));
                    } else if (newRevision == -1){
                        newRevision = revision;
                    }
                }
                getCommand.setRevisionNumber(newRevision);
            }
        }

        FindCommand findCommand = repositoryEvent.getFindCommand();
        if (findCommand != null){
            if (findCommand.getLifecycleView() != null){
                ArtifactPartSelector aps = findCommand.getArtifactPartSelector();
                Uuid lifecycleRootUuid = findCommand.getLifecycleRootUuid();
                BaseCommand.LifecycleView lifecycleView  = findCommand.getLifecycleView();
                // Clears the view settings so the inner find runs as a plain query; if it fires a
                // FIND event, this listener then skips it at the view check.
                findCommand.setArtifactPartSelector(null);
                findCommand.setLifecycleView(null);
                findCommand.setLifecycleRootUuid(null);

                // The inner find uses the command's current filter, so the hits are the artifacts
                // the caller's query matches.
                List<ArtifactBase> list = repositoryService.findArtifacts(findCommand);
                if (list != null && list.size() > 0){
                    ArtifactFilter pf = null;

                    for (ArtifactBase ab: list){
                        Integer newRevision = null;
                        // Only LAST_APPROVED resolves a revision; under any other view newRevision
                        // stays null and the artifact is left out.
                        if (lifecycleView.equals(BaseCommand.LifecycleView.LAST_APPROVED)){
                            newRevision = lifecycleSliceResolver.resolveApprovalRevision(ab.get_uuid(), null, findCommand.getSliceTime());
                        }
                        // Null, zero or negative results add no pair. For example, hits X
                        // (approved revision 3) and Y (none) give the filter _uuid=X AND
                        // _revision=3.
                        if (newRevision != null && newRevision > 0){
                            ArtifactFilter pfUuid = new PropertyFilter("_uuid", ab.get_uuid());
                            ArtifactFilter pfRevision = new PropertyFilter("_revision", newRevision);
                            ArtifactFilter pfPair = pfUuid.combineAnd(pfRevision);
                            if (pf == null){
                                 pf = pfPair;
                            } else {
                                 pf = pf.combineOr(pfPair);
                            }
                        }
                    }
                    // no approved revision: a filter that no artifact passes, as every artifact has a uuid
                    findCommand.setFilter(pf != null ? pf : new NullPropertyFilter("_uuid", true));
                }
                // Historical mode lets the uuid/revision filter match older revisions. The view
                // settings are restored for later chain steps such as the POST listener, and an
                // empty inner result leaves the filter unchanged.
                findCommand.setHistorical(true);
                findCommand.setArtifactPartSelector(aps);
                findCommand.setLifecycleView(lifecycleView);
                findCommand.setLifecycleRootUuid(lifecycleRootUuid);
            }
        }
        
        return repositoryEvent;
    }

    public void setLifecycleSliceResolver(LifecycleSliceResolver lifecycleSliceResolver) {
        this.lifecycleSliceResolver = lifecycleSliceResolver;
    }

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }
}
