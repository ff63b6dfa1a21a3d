package com.hp.systinet.repository;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.repository.acl.ArtifactAclChangeCallback;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.exceptions.AccessControlException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.structures.OptimisticLock;
import com.hp.systinet.repository.structures.ResultStatus;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.DefaultAce;
import com.hp.systinet.security.acl.DefaultAceCondition;
import com.hp.systinet.security.acl.PrincipalWithActions;
import com.hp.systinet.security.role.Principal;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The repository service: creates, reads, finds, updates, deletes and purges artifacts and their data, and manages
 * their ownership, ACLs, default ACLs and artifact-type ACLs. Every call is checked against the current user's
 * permissions; bulk calls report per-artifact failures in a ResultStatus.
 */
public interface RepositoryService extends RepositoryRead, RepositoryAcl {

    // ---------------------------------------------------------------- create

    /** Creates the artifact (with its data, may be null) in the domain; returns the stored artifact. */
    <T extends ArtifactBase> T createArtifact(T artifact, ArtifactData data, String domainId)
            throws RepositoryException;

    /** Creates the artifact (with its data, may be null) in the default domain; returns the stored artifact. */
    <T extends ArtifactBase> T createArtifact(T artifact, ArtifactData data) throws RepositoryException;

    // ---------------------------------------------------------------- read

    /** Returns the artifact chosen by the command (uuid, revision, date, selector), or null if it does not exist. */
    ArtifactBase getArtifact(GetCommand command) throws RepositoryException;

    /** Returns the current revision of the artifact, or null if it does not exist. */
    ArtifactBase getArtifact(Uuid uuid) throws RepositoryException;

    /** Returns the current revision of the artifact with the selected properties, or null if it does not exist. */
    ArtifactBase getArtifact(Uuid uuid, ArtifactPartSelector artifactPartSelector) throws RepositoryException;

    /** Returns the artifacts, skipping those not readable if ignoreAcessControlException is true. */
    List<ArtifactBase> getArtifacts(List<Uuid> uuids, ArtifactPartSelector partSelector,
            boolean ignoreAcessControlException) throws RepositoryException;

    /** Returns the given revisions of the artifacts. */
    List<ArtifactBase> getArtifacts(List<Uuid> uuids, List<Integer> revisions, ArtifactPartSelector partSelector)
            throws RepositoryException;

    /** Returns the given revisions of the artifacts, skipping those not readable if ignoreAcessControlException. */
    List<ArtifactBase> getArtifacts(List<Uuid> uuids, List<Integer> revisions, ArtifactPartSelector partSelector,
            boolean ignoreAcessControlException) throws RepositoryException;

    /** Returns all revisions of the artifact, sorted by revision number. */
    List<ArtifactBase> getArtifactHistory(Uuid uuid, ArtifactPartSelector partSelector) throws RepositoryException;

    /** Loads the selected properties into the artifact (those not loaded yet). */
    void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector artifactPartSelector);

    /** Loads the selected properties into the artifact, reloading loaded ones if force is true. */
    void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector artifactPartSelector, boolean force);

    /** Returns true if the artifact exists and is not deleted. */
    boolean existsArtifact(Uuid uuid) throws RepositoryException;

    /** Returns true if the artifact exists; deleted artifacts count if lookForDeleted is true. */
    boolean existsArtifact(Uuid uuid, boolean lookForDeleted) throws RepositoryException;

    /** Returns the readable artifacts matching the command (type, filter, selector, historical). */
    List<ArtifactBase> findArtifacts(FindCommand findCommand) throws RepositoryException;

    /** Returns the data of the revision of the artifact (null revision means current), or null if none. */
    ArtifactData getArtifactData(Uuid uuid, Integer revisionNumber) throws RepositoryException;

    /** Returns the data of the current revision of the artifact, or null if none. */
    ArtifactData getArtifactData(Uuid uuid) throws RepositoryException;

    /** Returns the CRC checksum of the data. */
    BigInteger getChecksum(ArtifactData artifactData);

    /** Returns the sdm name of the artifact type, or null if the type is not in the registry. */
    String getArtifactSdmName(Uuid uuid);

    /** Returns the sdm names of the artifacts, in the order of the uuids. */
    List<String> getArtifactSdmNames(List<Uuid> uuids);

    // ---------------------------------------------------------------- update

    /** Stores the artifact of the command as a new revision (or in place); returns the stored artifact. */
    ArtifactBase updateArtifact(UpdateCommand command) throws RepositoryException;

    /** Stores the artifact as a new revision; returns the stored artifact. */
    <T extends ArtifactBase> T updateArtifact(T artifactToUpdate) throws RepositoryException;

    /** Uploads the artifact and checks write access to it; returns null if nothing was uploaded. */
    <T extends ArtifactBase> T uploadArtifact(T artifact);

    /** Sets the property of each artifact (new revision), checking the optimistic locks (may be null). */
    ResultStatus setProperty(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks, String propertyName,
            PropertyValue propertyValue);

    /** Sets the multiple property of each artifact (new revision). */
    ResultStatus setMultiProperty(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, MultiplePropertyValue multiPropertyValue) throws RepositoryException;

    /** Appends values to the multiple property of each artifact (new revision). */
    ResultStatus appendMultiProperty(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, MultiplePropertyValue multiPropertyValue, boolean insertDuplicates)
            throws RepositoryException;

    /** Sets the single property of each artifact (new revision). */
    ResultStatus setSingleProperty(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, SinglePropertyValue singlePropertyValue) throws RepositoryException;

    /** Sets the multiple property of each artifact in place (no new revision). */
    ResultStatus setMultiPropertyInPlace(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, MultiplePropertyValue multiPropertyValue) throws RepositoryException;

    /** Appends values to the multiple property of each artifact in place (no new revision). */
    ResultStatus appendMultiPropertyInPlace(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, MultiplePropertyValue multiPropertyValue, boolean insertDuplicates)
            throws RepositoryException;

    /** Sets the single property of each artifact in place (no new revision). */
    ResultStatus setSinglePropertyInPlace(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, SinglePropertyValue propertyValue) throws RepositoryException;

    /** Makes the relations pointing to the first artifact point to the second. */
    void redirectRelations(Uuid fromUuid, Uuid toUuid);

    // ---------------------------------------------------------------- delete / undelete / purge

    /** Marks the artifacts deleted. */
    ResultStatus deleteArtifacts(List<Uuid> ids) throws RepositoryException;

    /** Marks the artifact deleted; returns the stored artifact. */
    <T extends ArtifactBase> T deleteArtifact(T artifact) throws RepositoryException;

    /** Marks the artifact deleted. */
    void deleteArtifact(Uuid uuid) throws RepositoryException;

    /** Marks the artifact not deleted; returns the stored artifact. */
    <T extends ArtifactBase> T undeleteArtifact(T artifact) throws RepositoryException;

    /** Marks the artifact not deleted. */
    void undeleteArtifact(Uuid uuid) throws RepositoryException;

    /** Marks the artifacts not deleted. */
    ResultStatus undeleteArtifacts(List<Uuid> ids) throws RepositoryException;

    /** Removes the artifact with its history and data. */
    void purgeArtifact(ArtifactBase artifact) throws RepositoryException;

    /** Removes the artifact with its history and data. */
    void purgeArtifact(Uuid uuid) throws RepositoryException;

    /** Removes the artifacts with their history and data. */
    ResultStatus purgeArtifacts(List<Uuid> ids) throws RepositoryException;

    // ---------------------------------------------------------------- domains

    /** Moves the artifact to the domain; returns the stored artifact. */
    ArtifactBase moveToDomain(ArtifactBase artifact, String newDomainId) throws RepositoryException;

    /** Moves the artifact to the domain. */
    void moveToDomain(Uuid artifactUuid, String newDomainId) throws RepositoryException;

    /** Moves the artifact to the domain, checking the optimistic lock, and gives it the new owner (if not null). */
    void moveToDomain(Uuid artifactUuid, OptimisticLock optimisticLock, String newDomainId, String newOwner)
            throws RepositoryException;

    /** Moves the artifacts to the domain and gives them the new owner (if not null). */
    ResultStatus moveToDomain(List<Uuid> artifactUuids, List<OptimisticLock> optimisticLocks, String newDomainId,
            String newOwner) throws RepositoryException;

    // ---------------------------------------------------------------- ownership

    /** Changes the owner of the artifact. */
    void changeDataOwnership(Uuid artifactUuid, String newOwnerName);

    /** Changes the owner of the artifacts. */
    ResultStatus changeDataOwnership(List<Uuid> artifactUuids, String newOwnerName);

    /** Moves ownership and the owner's ACEs of all artifacts of currentOwner to newOwner; returns their count. */
    int changeDataAndAclOwnership(String currentOwner, String newOwner);

    /** Returns the owner (encoded principal) of the artifact. */
    String getOwner(Uuid uuid);

    /** Returns true if the current user owns the artifact. */
    boolean isOwner(Uuid uuid);

    /** Returns true if the current user owns the artifact. */
    boolean isOwner(ArtifactBase artifactBase);

    // ---------------------------------------------------------------- artifact ACL

    /** Returns the ACL of the artifact. */
    List<PrincipalWithActions> getAcl(Uuid artifactUuid);

    /** Returns the ACL of the artifact split into non-default and default ACEs. */
    Pair<List<PrincipalWithActions>, List<PrincipalWithActions>> getDefaultNonDefaultAcl(Uuid artifactUuid);

    /** Returns the actions the current user may perform on the artifact. */
    List<Action> getEffectiveActions(Uuid id);

    /** Adds ACEs to the artifact. */
    void addAcl(Uuid artifactId, List<PrincipalWithActions> principalsWithActions);

    /** Adds ACEs to the artifacts. */
    ResultStatus addAcl(List<Uuid> artifactUuids, List<PrincipalWithActions> principalsWithActions);

    /** Removes ACEs from the artifact. */
    void removeAcl(Uuid artifactUuid, List<PrincipalWithActions> principalsWithActions);

    /** Removes ACEs from the artifacts. */
    ResultStatus removeAcl(List<Uuid> artifactIds, List<PrincipalWithActions> principalsWithActions);

    /** Replaces the ACL of the artifact. */
    void updateAcl(Uuid artifactUuid, List<PrincipalWithActions> principalsWithActions);

    /** Replaces the ACL of the artifacts. */
    ResultStatus updateAcl(List<Uuid> artifactUuids, List<PrincipalWithActions> principalsWithActions);

    /** Returns true if the current user may perform all the actions on the artifact. */
    boolean testAccess(Uuid uuid, Action... actionsToCheck) throws AccessControlException;

    /** Returns true if the current user may perform all the actions on the artifact. */
    boolean testAccess(ArtifactBase artifactBase, Action... actionsToCheck) throws AccessControlException;

    /** Returns true if the artifact is shared. */
    boolean isShared(Uuid uuid);

    /** Shares the artifact. */
    void share(Uuid uuid);

    /** Stops sharing the artifact. */
    void unshare(Uuid uuid);

    // ---------------------------------------------------------------- default ACL

    /** Applies the matching default ACEs to the artifact, removing the existing ACL first if asked. */
    void applyDefaultAcl(Uuid uuid, boolean removeExistingAcl);

    /** Stores the default ACEs, propagating them to the matching existing artifacts if asked. */
    void addDefaultAcl(List<DefaultAce> aceList, boolean propagageToArtifacts);

    /** Stores the default ACE, propagating it to the matching existing artifacts if asked. */
    void addDefaultAce(DefaultAce defaultAce, boolean propagageToArtifacts);

    /** Stores the default ACE, propagating it and calling the callback for each changed artifact. */
    void addDefaultAce(DefaultAce defaultAce, ArtifactAclChangeCallback artifactChangeCallback,
            boolean propagateToArtifacts);

    /** Creates and stores a default ACE; returns it. */
    DefaultAce addDefaultAce(String roleName, Action action, Set<DefaultAceCondition> conditions,
            String roleDomainId, String defaultAceDomainId, boolean propagageToArtifacts);

    /** Deletes the default ACE, removing its ACEs from the artifacts if cascadeDelete. */
    void deleteDefaultAce(DefaultAce defaultAce, boolean cascadeDelete);

    /** Deletes the default ACE, calling the callback for each changed artifact. */
    void deleteDefaultAce(DefaultAce defaultAce, ArtifactAclChangeCallback artifactChangeCallback,
            boolean cascadeDelete);

    /** Deletes the default ACEs. */
    void deleteDefaultAcl(List<DefaultAce> defaultAceList, boolean cascadeDelete);

    /** Returns the default ACEs of the role domains and default-ACE domains. */
    List<DefaultAce> getDefaultAcl(List<String> roleDomainIdList, List<String> defaultAceDomainIdList);

    // ---------------------------------------------------------------- roles and artifact-type ACL

    /** Returns true if the current user has the role. */
    boolean isInRole(@NotNull String roleId);

    /** Returns true if the current user has the role in the domain. */
    boolean isInRole(@NotNull String domainLocalId, @NotNull String roleId);

    /** Returns true if the current user may create artifacts of the type in the domain. */
    boolean testPermissionToCreate(String artifactSdmName, String domainId);

    /** Returns true if the current user may create artifacts of the type. */
    boolean testPermissionToCreate(String artifactSdmName);

    /** Adds ACEs to the ACL of the artifact type. */
    void addArtifactTypeAcl(String artifactSdmName, List<PrincipalWithActions> principalsWithActions)
            throws AccessControlException;

    /** Removes ACEs from the ACL of the artifact type. */
    void removeArtifactTypeAcl(String artifactSdmName, List<PrincipalWithActions> principalsWithActions)
            throws AccessControlException;

    /** Replaces the ACL of the artifact type. */
    void updateArtifactTypeAcl(String artifactSdmName, List<PrincipalWithActions> principalsWithActions)
            throws AccessControlException;

    /** Returns the ACL of the artifact type. */
    List<PrincipalWithActions> getArtifactTypeAcl(String artifactSdmName) throws AccessControlException;

    /** Lets the principal create artifacts of the type in the domain. */
    void addArtifactTypeCreatePermission(String artifactSdmName, Principal principal, String domainId)
            throws AccessControlException;

    /** Stops the principal creating artifacts of the type in the domain. */
    void removeArtifactTypeCreatePermission(String artifactSdmName, Principal principal, String domainId)
            throws AccessControlException;

    /** Returns, for the head artifact type of each collection, the types the collection covers (ACL is per type). */
    Map<String, Set<String>> getAvailableArtifactTypesForAcl();
}
