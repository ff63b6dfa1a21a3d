package com.hp.systinet.platform;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.events.impl.EventHandlerCallInfo;
import com.hp.systinet.repository.acl.ArtifactAclChangeCallback;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RaisedEvent;
import com.hp.systinet.repository.exceptions.AccessControlException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ResultStatus;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.DefaultAce;
import com.hp.systinet.security.acl.DefaultAceCondition;
import com.hp.systinet.security.acl.PrincipalWithActions;
import com.hp.systinet.security.role.Principal;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Repository service handling the entity ACL.
 */
@SuppressWarnings("deprecation")
public interface RepositoryServiceAcl extends EventHandlerCallInfo {

    /*
      *  Data (also artifacts) methods
      *  =============================
      */

    /**
     * Changes ownership of artifact or data entity
     *
     * @param dataUuid data identification
     * @param owner    new owner name
     * @throws org.hp.systinet.repository.exceptions.DataNotFoundInRepository
     *          if the uuid points to nonexistent data/artifact
     * @throws org.hp.systinet.security.acl.InvalidPrincipalDefinition if owner is not defined correctly
     */
    @RaisedEvent(type = EventType.CHANGE_OWNERSHIP)
    void changeDataOwnership(Uuid dataUuid, String owner);

    /**
     * Changes ownership of artifacts and/or data entities
     * Returns status of each operation
     *
     * @param dataUuids data identification
     * @param owner     new owner name
     * @return Abort status if any dataUuid identifies an artifact and the operation was aborted by the policy.
     *         Otherwise null.
     * @throws org.hp.systinet.security.acl.InvalidPrincipalDefinition if owner is not defined correctly
     * @see #changeDataOwnership(Uuid, String)
     */
    @RaisedEvent(type = EventType.CHANGE_OWNERSHIP)
    ResultStatus changeDataOwnership(List<Uuid> dataUuids, String owner);


    /**
     * Raises the same CHANGE_OWNERSHIP event as both changeDataOwnership overloads, but also takes
     * the previous owner. It returns nothing, so unlike changeDataOwnership(List, String) it gives
     * the caller no ResultStatus for a policy abort.
     */
    @RaisedEvent(type = EventType.CHANGE_OWNERSHIP)
    void changeDataAndAclOwnership(String previousOwner, String newOwner, List<Uuid> uuids);


    /**
     * Gets list of all defined ACEs for the data/artifact with uuid.
     *
     * @param dataUuid data identification
     * @return list of ACEs
     * @throws org.hp.systinet.repository.exceptions.DataNotFoundInRepository
     *          if the uuid points to nonexistent data/artifact
     */
    @RaisedEvent(type = EventType.GET_ACL)
    List<PrincipalWithActions> getAcl(Uuid dataUuid);

    /**
     * Gets all defined ACEs for the data/artifact with uuid returned as two lists - the first with
     * non-default ACEs, the second with default ACEs.
     *
     * @param dataUuid data identification
     * @return pair containing the two lists of ACEs
     * @throws org.hp.systinet.repository.exceptions.DataNotFoundInRepository
     *          if the uuid points to nonexistent data/artifact
     */
    @RaisedEvent(type = EventType.GET_ACL)
    Pair<List<PrincipalWithActions>, List<PrincipalWithActions>>
        getDefaultNonDefaultAcl(Uuid dataUuid);


    /**
     * Adds ACE(s) to already existing one(s) for all the data/artifacts in the list with dataUuids.
     * The principals which are already in ACE for the data/artifact are not added.
     *
     * @param dataUuids  data identifications
     * @param principals list of principals and associated actions
     * @return Abort status if any dataUuid identifies an artifact and the operation was aborted by the policy.
     *         Otherwise null.
     * @throws org.hp.systinet.repository.exceptions.DataNotFoundInRepository
     *          if any uuid points to nonexistent data/artifact
     * @throws org.hp.systinet.security.acl.InvalidPrincipalDefinition
     *          if any principal is not defined correctly
     */
    @RaisedEvent(type = EventType.ADD_ACL)
    ResultStatus addAcl(List<Uuid> dataUuids, List<PrincipalWithActions> principals);

    /**
     * Removes ACE(s) for all the data/artifacts in the list with dataUuids. Principals not in the ACEs
     * are not processed.
     *
     * @param dataUuids  data identification
     * @param principals list of principals and associated actions
     * @return Abort status if any dataUuid identifies an artifact and the operation was aborted by the policy.
     *         Otherwise null.
     * @throws org.hp.systinet.repository.exceptions.DataNotFoundInRepository
     *          if any uuid points to nonexistent data/artifact
     * @throws org.hp.systinet.security.acl.InvalidPrincipalDefinition
     *          if any principal is not defined correctly
     */
    @RaisedEvent(type = EventType.REMOVE_ACL)
    ResultStatus removeAcl(List<Uuid> dataUuids, List<PrincipalWithActions> principals);



    /**
     * Updates all the ACE(s) for the data/artifacts in the provided list with the ACE definitions provided.
     * If the list of ACE definitions is empty, all ACEs are deleted. Otherwise the ACL is filled with the
     * ACE definitions.
     *
     * @param dataUuid   data identification
     * @param principals list of principals and associated actions
     * @return Abort status if any dataUuid identifies an artifact and the operation was aborted by the policy.
     *         Otherwise null.
     * @throws org.hp.systinet.repository.exceptions.DataNotFoundInRepository
     *          if the uuid points to nonexistent data/artifact
     * @throws org.hp.systinet.security.acl.InvalidPrincipalDefinition
     *          if any principal is not defined correctly
     */
    @RaisedEvent(type = EventType.UPDATE_ACL)
    ResultStatus updateAcl(List<Uuid> dataUuid, List<PrincipalWithActions> principals);

    

    /**
     * Updates the ACE(s) associated with the data and the descendants with
     * the default ACEs for the artifact. The previous content is removed.
     * The method does not do anything if the dataUuid points to non-artifact data.
     * @param dataUuid identification of data/artifact
     * @param updateDescendants whether ACE should be applied to all descendant
     * @throws org.hp.systinet.security.acl.InvalidPrincipalDefinition  thrown 
     *          if some default ACE is
     *          not defined correctly (which signalizes problem in the policy definition).
     */
    @RaisedEvent(type = EventType.UPDATE_ACL)
    void applyDefaultAcl(Uuid dataUuid, boolean updateDescendants);

    /**
     * Updates the ACE(s) associated with the artifact and the descendants with
     * the default ACEs for the artifact. The previous content is removed.
     *
     * @param artifact data entity for which default ACEs should be used
     * @param updateDescendants whether ACE should be applied to all descendant
     * @throws org.hp.systinet.security.acl.InvalidPrincipalDefinition     thrown if some default ACE is
     *          not defined correctly (which signalizes problem in the policy definition).
     */
    void applyDefaultAclArt(ArtifactBase artifact, boolean updateDescendants);

    /**
     * Adds the default ACEs if they are not present. Used during the creation
     * of artifacts.  If the artifact already has an equal ACE (with the same
     * principal and actions), but with different origin, the ACE does not set
     * an identical ACE (thus leaving the default one or the user one, based on
     * the initial conditions). If it already has the default ACE, it does not
     * do anything.
     * @param aces list of default ACEs which should be added to the artifact ACL
     * @param updateDescendants whether ACE should be applied to all descendant
     */
    void addDefaultAcl(List<DefaultAce> aces, boolean updateDescendants);

    /**
     * Adds a single DefaultAce to the artifact. This method is a degenerated case of addDefaultAcl().
     * @param acl  DefaultAce to be added
     * @param updateDescendants whether ACE should be applied to all descendant
     * @see #addDefaultAcl
     */
    void addDefaultAce(final DefaultAce acl, boolean updateDescendants);

    /**
     * Same as addDefaultAce(DefaultAce, boolean), plus an ArtifactAclChangeCallback. None of the
     * default ACE methods carries a RaisedEvent annotation, so no event type is declared for them.
     */
    void addDefaultAce(DefaultAce acl, ArtifactAclChangeCallback onChanged, boolean updateDescendants);

    /**
     * Creates an ACE, adds it to all descendants and itself and adds ownership condition
     * @param principalName name of the principal
     * @param action action
     * @param conditions conditions to set
     * @param name name for the DefaultAce
     * @param description description for the DefaultAce
     * @param updateDescendants apply acl on all descendants?
     * @return DefaultAce the added defaultAce or null
     */
    DefaultAce addDefaultAce(String principalName, Action action, Set<DefaultAceCondition> conditions, String name, String description, boolean updateDescendants);

    /**
     * Single-ACE counterpart of deleteDefaultAcl(List, boolean), mirroring how addDefaultAce
     * relates to addDefaultAcl.
     */
    void deleteDefaultAce(final DefaultAce acl, boolean updateDescendants);

    /**
     * Callback variant of deleteDefaultAce(DefaultAce, boolean), matching the callback variant of
     * addDefaultAce.
     */
    void deleteDefaultAce(final DefaultAce ace, ArtifactAclChangeCallback onChanged, boolean updateDescendants);

    /**
     * Removes DefaultAces from the repository and from the Acls of all descendants
     * based on list which is provided.
     *
     * @param aces DefaultAces to be removed.
     * @param updateDescendants whether ACE should be applied to all descendant
     */
    void deleteDefaultAcl(List<DefaultAce> aces, boolean updateDescendants);

    /*
      *  Console and other management methods
      *  =====================================
      */

    /**
     * Gets list of default ACEs stored in the repository. If only one of the
     * supplied lists is non-null, only this filter is applied. If both are
     * null, all stored DefaultAces are returned.
     * @param artifactTypes if not null, returned DefaultAces are defined only for these
     * artifact types
     * @param principals if not null, returned DefaultAces are defined only for these
     * principals
     * @return List<DefaultAce>  list of corresponding DefaultAces.
     */
    List<DefaultAce> getDefaultAcl(final List<String> artifactTypes, final List<String> principals);

    /*
      *  Basic ACL test methods
      *  =======================
      */

    /**
     * Tests effective permission for the user on the data/artifact
     *
     * @param dataUuid    artifact's or data's uuid
     * @return list of permissions (actions) for current user on the artifact
     * @throws org.hp.systinet.repository.exceptions.DataNotFoundInRepository
     *          if the dataUuid is not found in the repository
     */
    List<Action> getEffectiveActions(Uuid dataUuid);

    /**
     * Tests who is owner of the data/artifact
     *
     * @param dataUuid data identification
     * @return name of owner
     * @throws org.hp.systinet.repository.exceptions.DataNotFoundInRepository
     *          if the dataUuid is not found in the repository
     */
    String getOwner(Uuid dataUuid);

    /**
     * Tests if current user is owner of the data/artifact
     * @param dataUuid data uuid
     * @return true if current user is owner
     * @throws org.hp.systinet.repository.exceptions.DataNotFoundInRepository
     *          if the dataUuid is not found in the repository
     */
    boolean isOwner(Uuid dataUuid);

    /**
     * Overload of isOwner(Uuid) that takes the artifact object instead of its uuid. Unlike the
     * uuid form, it documents no DataNotFoundInRepository.
     */
    boolean isOwner(ArtifactBase artifactBase);

    /**
     * Creates ownership ACE for given user and artifact. It does not validate actual owner of
     * artifact and if there is some other ACE. It only applies ownership ACE with all actions. It fires ownership
     * change event.
     * @param artifact artifact to which it applies ownership
     * @param user principal name
     */
    void applyOwner(ArtifactBase artifact, String user);

    /**
     * Tests this data/artifact for permission(s) to perform the operation(s) specified
     *
     * @param dataUuid    artifact's or data's uuid
     * @return If some permission is denied the method
     * returns false immediately. If not denied, returns true only if all permissions
     * are granted. If some permission has no ACE defined or the action is not recognized
     * (i.e. it is not one of Actions.{DELETE,READ, ...}) or there is no data with the uuid given the method returns false.
     */

    boolean testAccess(Long localId, Uuid dataUuid, String owner, Action[] actions) throws AccessControlException;


    /**
     * Takes the same arguments as testAccess plus an existing artifact, but returns no boolean.
     * Its signature declares AccessControlException as the only outcome other than a normal
     * return.
     */
    void checkAccess(Long localId, Uuid dataUuid, String owner, ArtifactBase existingArtifact, Action[] actions) throws AccessControlException;


    void checkWriteAccessToCollection(ArtifactBase artifactBase);

    
    List<Uuid> filterPermittedResources(List<Uuid> uuids,
                                                Collection<Action> permissions, List<Uuid> notPermittedUuids);


    /**
     * Returns nothing, so the passed ResultStatus is the only result the caller gets back.
     */
    void prependArtifactNotAccessibleFailInfos(ResultStatus resultStatus, List<Uuid> uuids);

    /**
     * Test current principal if it is in role
     * @param role role
     * @throws org.hp.systinet.security.acl.RoleNotFound if the role is not found in the role manager
     * @return true if current user is in the role given
     */
    boolean isInRole(@NotNull String role);

    /**
     * Checks role of subject
     *
     * @throws org.hp.systinet.security.acl.RoleNotFound if the role is not found in the role manager
     */
    boolean isInRole(@NotNull String domainId, @NotNull String role);


    /**
     * Identifies entries by numeric object ids, not by the Uuid used by the other data methods.
     */
    void purgeAcl(List<Long> objectIds);

    /**
     * Test for create permission on specified artifact type.
     * @param artifactTypeName  the name of the artifact type
     * @return true if the principal can create artifact of specified artifact type.
     */
    boolean testPermissionToCreate(String artifactTypeName, String domainId);

    /**
     * Test for create permission on specified artifact type.
     * @param artifactTypeName  the name of the artifact type
     * @return true if current principal can create artifact of specified artifact type.
     */
    boolean testPermissionToCreate(String artifactTypeName);

    /**
     * Add permission for given artifact type.
     * @param artifactTypeName  the name of the artifact type
     * @param principalWithActions list of principals and appropriate actions
     * @throws AccessControlException if creator tries to assign action AclActions.OWNERSHIP
     */
    void addArtifactTypeAcl(String artifactTypeName, List<PrincipalWithActions> principalWithActions) throws AccessControlException;


    /**
     * Removal counterpart of addArtifactTypeAcl. It declares the same AccessControlException.
     */
    void removeArtifactTypeAcl(String artifactTypeName, List<PrincipalWithActions> principalWithActions) throws AccessControlException;


    /**
     * Update counterpart of addArtifactTypeAcl for the whole principal list of one artifact type.
     */
    void updateArtifactTypeAcl(String artifactTypeName, List<PrincipalWithActions> principalWithActions) throws AccessControlException;

    /**
     * Declares AccessControlException even though it only reads the type ACL.
     */
    List<PrincipalWithActions> getArtifactTypeAcl(String artifactTypeName) throws AccessControlException;

    /**
     * This method provides possibility to add permission for create new entity of this type.
     * @param principal  the principal for whom the permission is added
     * @param artifactType  type of artifact
     * @param permission    the acl action
     * @throws AccessControlException if creator tries to assign action AclActions.OWNERSHIP
     */
    void addArtifactTypeCreatePermission(String artifactType, Principal principal, String permission) throws AccessControlException;

    /**
     * Counterpart of addArtifactTypeCreatePermission. The permission is passed as a String, not as
     * an Action.
     */
    void removeArtifactTypeCreatePermission(String artifactType, Principal principal, String permission) throws AccessControlException;

    Map<String, Set<String>> getAvailableArtifactTypesForAcl();

    /**
     * Unlike changeDataOwnership, this takes a domain id and carries no RaisedEvent annotation.
     */
    void setOwnerAce(Uuid uuid, String owner, String domainId);

    /**
     * share, unshare and isShared each act on one uuid and declare no RaisedEvent type.
     */
    void share(Uuid uuid);
    void unshare(Uuid uuid);
    boolean isShared(Uuid uuid);
}
