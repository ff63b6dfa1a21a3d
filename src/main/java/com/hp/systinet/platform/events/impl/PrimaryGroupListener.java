/*
 * Checks person artifacts before they are created or updated, and copies their full name and first
 * e-mail address into the matching user account. onEvent narrows the event to a person artifact
 * whose primaryGroup property is initialized. On updates it loads the login name and e-mail when
 * they are missing, then compares the values with the account cached in the current security
 * context. A primary group that differs from the current primary owner is only logged, while
 * updateAccount writes e-mail and full name through AccountApi. Account failures leave onEvent as
 * RepositoryException.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.platform.EventListenerManager;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.events.EventListenerAbstract;
import com.hp.systinet.repository.events.EventListenerDescriptor;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.generated.artifacts.PersonArtifact;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.security.acl.OwnerNameCodec;
import com.hp.systinet.security.adapter.uddi.UserAttributesAdapter;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.auth.SecurityContextImpl;
import com.hp.systinet.security.usergroup.AccountApi;
import com.hp.systinet.um.account.LocalizedAccountException;
import com.systinet.uddi.account.struct.UserAccountExt;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.systinet.uddi.InvalidParameterException;
import org.systinet.uddi.account.struct.UserAccount;

/**
 * Listener on person artifacts. It copies the e-mail and full name of the
 * person into the user account and logs a warning when the primary group
 * property differs from the account's primary owner, because such a change
 * is not saved here.
 */

@EventListenerDescriptor(
        types = {EventType.CREATE, EventType.UPDATE},
        placement = EventPlacement.PRE,
        artifactSdmNames = "personArtifact"
)
public class PrimaryGroupListener extends EventListenerAbstract {
    private UserAttributesAdapter adapter = null;
    private RepositoryService repositoryService = null;
    private EventListenerManager eventListenerManager;
    // Selects only the loginName and email parts, the two values onEvent needs but an update may
    // not carry.
    private final static ArtifactPartSelector PART_SELECTOR = new ArtifactPartSelector(new String[]{"loginName", "email"});

    // Field-injected by Spring, unlike the other collaborators, which arrive through setters;
    // updateAccount reads and saves accounts through it.
    @Autowired
    private AccountApi accountApi;

    public void setUserAttributesAdapter(UserAttributesAdapter adapter) {
        this.adapter = adapter;
    }

    public void setEventListenerManager(EventListenerManager eventListenerManager) {
        this.eventListenerManager = eventListenerManager;
    }

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    Log log = LogFactory.getLog(PrimaryGroupListener.class.getName());

    public void init() {
        log.debug("PrimaryGroupListener.init");
    }

    public void destroy() {
        log.debug("PrimaryGroupListener.destroy");
        // Removes this listener from the manager so it gets no further events;
        // eventListenerManager must have been set before destroy runs.
        this.eventListenerManager.unregisterListener(this);
    }

    public RepositoryEvent onEvent(RepositoryEvent repositoryEvent) throws RepositoryException {
        log.debug("PrimaryGroupListener.onEvent");
        String methodName = repositoryEvent.getMethodName();
        // Events from any other repository method pass through unchanged, even when their type is
        // CREATE or UPDATE.
        if (!"createArtifact".equals(methodName) && !"updateArtifact".equals(methodName)) return repositoryEvent;
        log.debug("Update event");
        ArtifactBase artifact = repositoryEvent.getArtifact();
        // When the event carries no artifact directly, the one inside the update command is used;
        // with neither, the event passes through.
        if (artifact == null) {
            UpdateCommand updateCommand = repositoryEvent.getUpdateCommand();
            if (updateCommand == null) return repositoryEvent;
            artifact = updateCommand.getArtifact();
        }
        if (artifact == null || !(artifact instanceof PersonArtifact)) return repositoryEvent;

        log.debug("Person artifact update");

        PersonArtifact personArtifact = (PersonArtifact) artifact;

        // Only edits that include the primaryGroup property go on; without it the account is not
        // synchronized either, even if name or e-mail changed.
        if (!personArtifact.isPropertyInitialized("primaryGroup")) {
            log.debug("PrimaryGroup is not initialized.");
            return repositoryEvent;
        }

        String primaryGroup = personArtifact.getPrimaryGroup();
        // On CREATE the artifact is taken as it is; on UPDATE a partial artifact gets loginName
        // and email loaded, so the account can be found and compared.
        if (repositoryEvent.getType() != EventType.CREATE) {
            if (!personArtifact.isPropertyInitialized("loginName") || !personArtifact.isPropertyInitialized("email"))
                this.repositoryService.fetchArtifactProperties(personArtifact, PART_SELECTOR);
        }
        String loginName = personArtifact.getLoginName();
        List<String> emails = personArtifact.getEmailGroup();
        String email = null;
        // Only the first address of the e-mail group reaches the account; a null or empty group
        // yields null, which is then compared and saved like any other value.
        if (emails != null && emails.size() > 0) {
            email = emails.get(0);
        }
        if (loginName == null) {
            log.debug("return: Login name is null");
            return repositoryEvent;
        }

        String fullName = personArtifact.getName();

        SecurityContext context = SecurityContext.current();
        SecurityContextImpl securityContext = null;
        UserAccount currentUserAccount = null;

        // The cached account is used only when its login name equals the artifact's, so editing
        // another person's artifact leaves currentUserAccount null and always leads to a save.
        if (context != null && context instanceof SecurityContextImpl) {
            securityContext = (SecurityContextImpl) context;
            // Check whether this is change of currentUser
            UserAccount ua = (UserAccount) securityContext.getContextProperties().get("user.account");
            if (ua != null && loginName.equals(ua.getLoginName()))
                currentUserAccount = ua;
        }

        try {
            // The warning fires only when the two values really differ: they are not both null,
            // primaryGroup does not encode to the owner name, and the owner name does not decode
            // to primaryGroup. For example, a null primaryGroup with a non-null owner warns, while
            // a group whose encoded name equals the owner does not.
            String currentPrimaryOwner = this.adapter.getPrimaryOwnerAsString(securityContext);

            //See if we have to log message that proposed change of primary group will not be saved.
            if ((primaryGroup != null || currentPrimaryOwner != null)
                    && (primaryGroup == null || !OwnerNameCodec.encodeGroupAsOwnerName(primaryGroup).equals(currentPrimaryOwner))
                    && (currentPrimaryOwner == null || !OwnerNameCodec.decodeOwnerName(currentPrimaryOwner).equals(primaryGroup)))
                log.warn("PrimaryGroupListener: primary group property change is not saved - use UserCfg API");

            // A save is skipped only when the current user's cached account already holds the same
            // full name and e-mail, with null matching only null; e.g. an unchanged name with the
            // e-mail going from null to a value sets requiresSave.
            boolean requiresSave = false;
            if (currentUserAccount != null) {
                if ((fullName != null && !fullName.equals(currentUserAccount.getFullName()))
                        || (fullName == null && currentUserAccount.getFullName() != null)
                        || (email != null && !email.equals(currentUserAccount.getEmail()))
                        || (email == null && currentUserAccount.getEmail() != null)) {
                    requiresSave = true;
                }
            } else {
                requiresSave = true;
            }
            if (requiresSave) {
                updateAccount(email, loginName, fullName);
            }
        } catch (LocalizedAccountException e) {
            // Both account and parameter failures are rethrown as the repository exception that
            // onEvent declares; the account case carries the cannotUpdatePersonArtifact message
            // key.
            throw new RepositoryException(new L10nRepository("cannotUpdatePersonArtifact"), e);
        } catch (InvalidParameterException e) {
            throw new RepositoryException(e);
        }
        log.debug("return: OK");
        return repositoryEvent;
    }

    // Loads the stored account by login name, copies the given e-mail and full name into a
    // UserAccountExt wrapper, and saves it. A LocalizedAccountException from the lookup means no
    // account, so nothing is saved, but one thrown by saveUserAccount reaches onEvent. Null values
    // are written as given.
    private void updateAccount(String email, String loginName, String fullName) throws LocalizedAccountException, InvalidParameterException {
        UserAccount account;
        try {
            account = new UserAccountExt(accountApi.getUserAccount(loginName));
        } catch (LocalizedAccountException ex) {
            // no account for this login name, nothing to update
            account = null;
        }

        if (account != null) {
            account.setEmail(email);
            account.setFullName(fullName);
            accountApi.saveUserAccount(account);
        }
    }
}
