/*
 * After a get or find, copies the command's lifecycle view and lifecycle root uuid onto the
 * returned artifact or onto each found artifact, so the results show the view they were read
 * under.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.events.EventListenerAbstract;
import com.hp.systinet.repository.events.EventListenerDescriptor;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.List;

/**
 * Change artifact lifecycle view info for artifact obtained by get or find command
 */
@EventListenerDescriptor(
        types = {EventType.GET, EventType.FIND},
        placement = EventPlacement.POST
)
public class LifecycleSliceGetListenerPost extends EventListenerAbstract {
    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        GetCommand getCommand = repositoryEvent.getGetCommand();
        ArtifactBase ab = repositoryEvent.getArtifact();
        // The get branch needs both a command and an artifact, and changes nothing when the
        // command has no lifecycle view.
        if (getCommand != null && ab != null){
            if (getCommand.getLifecycleView() != null){
                ((ArtifactBaseImpl) ab)
                    .set_lifecycleView(getCommand.getLifecycleView());
                ((ArtifactBaseImpl) ab)
                    .set_lifecycleRootUuid(getCommand.getLifecycleRootUuid());
            }
        }
        FindCommand findCommand = repositoryEvent.getFindCommand();
        List<ArtifactBase> list = repositoryEvent.getArtifacts();
        // The find branch marks every artifact in the result list.
        if (findCommand != null && list != null){
             if (findCommand.getLifecycleView() != null){
                 for (ArtifactBase abas : list){
                    ((ArtifactBaseImpl) abas).set_lifecycleView(findCommand.getLifecycleView());
                    ((ArtifactBaseImpl) abas).set_lifecycleRootUuid(findCommand.getLifecycleRootUuid());
                 }
             }
        }

        // The same event is returned; the artifacts are changed in place.
        return repositoryEvent;
    }
}
