/*
 * Before an artifact is created or updated, and only for artifacts with sdm name "personArtifact"
 * as set in the annotation, vetoes the change when another person artifact already uses the same
 * login name. It looks for such an artifact through the repository service. The event's type
 * decides which message is shown.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.events.EventListenerAbstract;
import com.hp.systinet.repository.events.EventListenerDescriptor;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.exceptions.EventVetoException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.generated.artifacts.PersonArtifact;

import java.util.List;

@EventListenerDescriptor (
        types = {EventType.CREATE, EventType.UPDATE},
        placement = EventPlacement.PRE,
        artifactSdmNames = {"personArtifact"}
)
public class PersonArtifactLoginListener extends EventListenerAbstract {
    // Used for the duplicate lookup; set through setRepositoryService.
    private RepositoryService repositoryService;

    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        // reject login if it is already used by other person

        String newLogin = ((PersonArtifact) repositoryEvent.getArtifact()).getLoginName();
        // A person with no login name passes without a lookup.
        if (newLogin != null){
            FindCommand findCommand = new FindCommand("personArtifact");
            PropertyFilter pf1 = new PropertyFilter("loginName", newLogin);
            PropertyFilter pf2 = new PropertyFilter("_uuid", repositoryEvent.getArtifact().get_uuid());
            // Matches the same login on any artifact whose uuid differs, so an update that keeps
            // its own login does not veto itself.
            findCommand.setFilter(pf2.not().combineAnd(pf1));
            List<ArtifactBase> list = repositoryService.findArtifacts(findCommand);
            // Any match vetoes; a CREATE event uses the create message, and any other type uses
            // the update message.
            if (list.size() > 0){
                String msg;
                if (EventType.CREATE.equals(repositoryEvent.getType())){
                    msg = "create_login_duplicity";
                }else{
                    msg = "update_login_duplicity";
                }
                throw new EventVetoException(new L10nRepository(msg).arg(newLogin));
            }
        }

        return repositoryEvent;
    }

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }
}
