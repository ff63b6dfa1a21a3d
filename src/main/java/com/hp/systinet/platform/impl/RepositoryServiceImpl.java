/*
 * Serves as the transactional entry point of the artifact repository. Each public operation first
 * checks that the artifact type is known to the registry and that the caller has the needed rights
 * through the ACL sub-service, then hands the real reading or writing to the read or write
 * sub-service or to the artifact DAO. Write paths usually load a stored copy without relations,
 * run the category save hook and default-value handling, and copy the new revision data back into
 * the caller's object. Bulk operations loop per uuid and gather successes and failures in a
 * ResultStatus, while single-item variants throw. The historical methods reuse the same paths but
 * take the revision timestamp from a date the caller supplies, and the collaborators are injected
 * through setters before the methods that use them run.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.RepositoryServiceAcl;
import com.hp.systinet.platform.RepositoryServiceHistorical;
import com.hp.systinet.platform.RepositoryServiceRead;
import com.hp.systinet.platform.RepositoryServiceWrite;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.RelationDao;
import com.hp.systinet.platform.sdm.ReadonlyPropertiesSetter;
import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.acl.ArtifactAclChangeCallback;
import com.hp.systinet.repository.command.DeleteCommand;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UndeleteCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.exceptions.AccessControlException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.SdmCachingEntity;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.exceptions.SdmException;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.structures.FailInfo;
import com.hp.systinet.repository.structures.OptimisticLock;
import com.hp.systinet.repository.structures.RepositoryCallContext;
import com.hp.systinet.repository.structures.ResultStatus;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.DefaultAce;
import com.hp.systinet.security.acl.DefaultAceCondition;
import com.hp.systinet.security.acl.PrincipalWithActions;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.role.Principal;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.hp.systinet.localization.L10n;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation of RepositoryService.
 * 
 */
@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
public class RepositoryServiceImpl implements RepositoryService, RepositoryServiceHistorical, SdmCachingEntity {

    // properties of this Bean

    private ArtifactDao artifactDao;

    private RelationDao relationDao;

    private String modelId;

    /**
     * Source of artifact descriptors. The registry check and the batched lookup both read types
     * from it, so a type missing from the registry makes its artifacts invisible to reads and
     * rejected by writes through this service.
     */
    private ArtifactRegistry artifactRegistry;

    /**
     * Package-private and assigned only through setArtifactFactory.
     */
    ArtifactFactory artifactFactory;

    /**
     * Handler for changing category properties upon artifact save or update
     */
    private CategoryPropertyCompletionHandler categoryHandler;

    // sub ReposityServices

    private RepositoryServiceAcl repositoryServiceAcl;

    /**
     * Sub-service that does the actual loading, finding, upload and checksum work; this class
     * wraps its results with registry filtering and access checks.
     */
    private RepositoryServiceRead repositoryServiceRead;

    /**
     * Sub-service that does the persistent writes: create, update, delete, undelete, purge, domain
     * move and relation redirect. The methods here run their checks before they delegate to it.
     */
    private RepositoryServiceWrite repositoryServiceWrite;

    private RepositoryCallContext repositoryCallContext;

    // constants

    /**
     * Maximum number of artifact uuids in find command
     */
    private final static int MAX_ARTIFACT_IN_FIND = 900;

    public enum AclAction {ACL_ADD, ACL_UPDATE, ACL_REMOVE};

    //
    // Bean's getters & setters
    //

    public void setModelId(final String modelId) {
        this.modelId = modelId;
    }

    public String getModelId() {
        return modelId;
    }

    /**
     * Returns true only when the name is non-null and the registry has a descriptor for it. Most
     * read and write paths use this to reject or hide artifacts whose type is still stored but no
     * longer part of the model.
     */
    private boolean isArtifactTypeInRegistry(String artifactSdmName) {
        if (artifactSdmName != null) {
            ArtifactDescriptor ad = artifactRegistry.getArtifactDescriptor(artifactSdmName);
            if (ad != null) {
                return true;
            }

        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public <T extends ArtifactBase> T createArtifact(T artifact, ArtifactData data, String domainId)
            throws RepositoryException {
        Validate.notNull(artifact);

        // Stamps the requested domain onto the artifact through the read-only setter before the
        // ordinary create path runs. The two-argument create then sees _domainId as initialized
        // and passes this domain to applyOwner.
        SdmGoofer.asReadonlyPropertiesSetter(artifact).set_domainId(domainId);

        return createArtifact(artifact, data);
    }

    /**
     * {@inheritDoc}
     */
    public <T extends ArtifactBase> T createArtifact(T artifact, ArtifactData data) throws RepositoryException {
        Validate.notNull(artifact);

        // Ensure that it is possible to create only artifacts of types known to the registry
        if (!isArtifactTypeInRegistry(artifact.get_artifactSdmName())) {
            // An unknown type fails before any access check or write, and the message carries the
            // offending type name.
            L10n msg = new L10nRepository("invalid_artifact_type").arg(artifact.get_artifactSdmName());
            throw new RepositoryException(msg);
        }

        // access control
        repositoryServiceAcl.checkWriteAccessToCollection(artifact);
        // Captures the caller's domain before prepareArtifact and the write run. An artifact whose
        // _domainId was never initialized yields null here, and applyOwner receives that null.
        String artifactDomain = artifact.isPropertyInitialized("_domainId") ? artifact.get_domainId() : null;

        // Properties ok. You should touch them only in service level.
        repositoryServiceWrite.prepareArtifact(artifact, data, true);

        // apply default values
        repositoryServiceWrite.handleDefaultValues(artifact, false);

        // invoke save category hook
        categoryHandler.onArtifactSave(artifact);

        // Whatever the write service returns replaces the local reference, so the ACL steps below
        // and the caller get that object rather than the one passed in.
        artifact = repositoryServiceWrite.createArtifact(artifact, data);

        // as it creates acl for collection we also need to do acl now
        repositoryServiceAcl.applyDefaultAclArt(artifact, false);
        // Ownership is applied last, using the domain captured before preparation rather than the
        // value the artifact holds after the write.
        repositoryServiceAcl.applyOwner(artifact, artifactDomain);
        return artifact;
    }

    /**
     * {@inheritDoc}
     */
    public void purgeArtifact(final ArtifactBase artifact) throws RepositoryException {
        Validate.notNull(artifact);
        // The helper reloads the stored copy, so the passed object only supplies the uuid, the
        // owner and the object handed to the access check.
        handlePurgeArtifact(artifact);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, noRollbackFor = AccessControlException.class)
    public ArtifactBase getArtifact(GetCommand command) throws RepositoryException {
        Validate.notNull(command);
        Validate.notNull(command.getUuid());

        // Reads first and checks access afterwards. A uuid that does not exist returns null with
        // no ACL check, while an existing artifact the caller may not read raises
        // AccessControlException. That exception is listed as noRollbackFor, so a denied read does
        // not mark the surrounding transaction for rollback.
        ArtifactBase ab = repositoryServiceRead.getArtifact(command);
        // if artifact type is not in registry returns null
        // this functionality is required in case that obsoleted artifact types
        // are still remaining in db but are not part of SDM model
        if (ab != null && !isArtifactTypeInRegistry(ab.get_artifactSdmName())) {
            ab = null;
        }

        if (ab != null) {
            // The check goes by uuid only, with no local id or owner, and READ is the single
            // required action.
            repositoryServiceAcl.checkAccess(null, command.getUuid(), null, null, new Action[]{Action.READ,});
        }
        return ab;
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, noRollbackFor = AccessControlException.class)
    public ArtifactBase getArtifact(Uuid uuid) throws RepositoryException {
        Validate.notNull(uuid);
        // Same sequence as the command variant, with a GetCommand built from the uuid alone.
        ArtifactBase ab = repositoryServiceRead.getArtifact(new GetCommand(uuid));
        // if artifact type is not in registry returns null
        // this functionality is required in case that obsoleted artifact types
        // are still remaining in db but are not part of SDM model
        if (ab != null && !isArtifactTypeInRegistry(ab.get_artifactSdmName())) {
            ab = null;
        }
        if (ab != null) {
            repositoryServiceAcl.checkAccess(null, uuid, null, null, new Action[]{Action.READ,});
        }
        return ab;
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, noRollbackFor = AccessControlException.class)
    public ArtifactBase getArtifact(Uuid uuid, ArtifactPartSelector artifactPartSelector) throws RepositoryException {
        Validate.notNull(uuid);

        // The part selector is passed to the read service unchanged; the registry filter and the
        // READ check match the other variants.
        ArtifactBase ab = repositoryServiceRead.getArtifact(new GetCommand(uuid, artifactPartSelector));
        // if artifact type is not in registry returns null
        // this functionality is required in case that obsoleted artifact types
        // are still remaining in db but are not part of SDM model
        if (ab != null && !isArtifactTypeInRegistry(ab.get_artifactSdmName())) {
            ab = null;
        }

        if (ab != null) {
            repositoryServiceAcl.checkAccess(null, uuid, null, null, new Action[]{Action.READ,});
        }
        return ab;
    }

    /**
     * {@inheritDoc}
     */
    public ArtifactBase updateArtifact(UpdateCommand command) throws RepositoryException {
        // A regular update goes through the shared path with no date, which makes it a normal
        // revisioned update.
        return updateArtifactInternal(command, null);
    }

    public ArtifactBase updateArtifactHistorical(ArtifactBase artifact, Date updateDate) {
        // Wraps the artifact in a plain UpdateCommand with no in-place flag set here, and routes
        // it through the branch that stamps updateDate as the revision timestamp.
        UpdateCommand uc = new UpdateCommand(artifact);
        return updateArtifactInternal(uc, updateDate);
    }

    /**
     * Shared by live and historical updates; whether updateDate is null selects between them.
     */
    public ArtifactBase updateArtifactInternal(UpdateCommand command, Date updateDate) throws RepositoryException {
        Validate.notNull(command);

        ArtifactBase artifact = command.getArtifact();

        // Ensure that it is possible to update only artifacts of types known to the registry
        if (!isArtifactTypeInRegistry(artifact.get_artifactSdmName())) {
            L10n msg = new L10nRepository("invalid_artifact_type").arg(artifact.get_artifactSdmName());
            throw new RepositoryException(msg);
        }

        boolean changeCreatetimestamp;

        // With a null date the flag given to the write service is true. With a date, that date
        // becomes the revision timestamp and the flag is false, so the two paths differ only in
        // these two inputs.
        if (updateDate == null) {
            changeCreatetimestamp = true;

        } else {
            ReadonlyPropertiesSetter roProp = SdmGoofer.asReadonlyPropertiesSetter(artifact);
            roProp.set_revisionTimestamp(updateDate);
            changeCreatetimestamp = false;
        }

        // Loads the stored copy without relations, by uuid and type name. It serves both as the
        // existence check and as the baseline handed to the write service.
        ArtifactBase storeArtifact = artifactDao.get(artifact.get_uuid(), ArtifactPartSelector.NO_RELATIONS, null,
                null, artifact.get_artifactSdmName());

        // access control
        if (storeArtifact == null) {
            // A missing stored artifact is reported as AccessControlException with a FailInfo
            // holding the uuid and the caller's artifact, not as a plain RepositoryException.
            L10n msg = new L10nRepository("artifact_does_not_exist_canot_update")
                    .arg(artifact.get_uuid().toString());
            throw new AccessControlException(msg, new FailInfo(artifact.get_uuid(), artifact, null,
                    null));
        }
        // Requires both READ and WRITE, and the local id comes from the stored copy.
        repositoryServiceAcl.checkAccess(SdmGoofer.getLocalId(storeArtifact), artifact.get_uuid(), null, artifact,
                new Action[]{Action.READ, Action.WRITE,});

        // invoke save category hook
        categoryHandler.onArtifactSave(command.getArtifact());
        // The category hook runs on both the incoming artifact and the stored copy, before default
        // values are applied and before the write.
        categoryHandler.onArtifactSave(storeArtifact);

        repositoryServiceWrite.handleDefaultValues(artifact, false);
        // revisionLessModification switches the command to in-place update when the type is
        // annotated RevisionLess, even if the caller left in-place off. For other types the
        // caller's flag stands.
        return repositoryServiceWrite.updateArtifact(revisionLessModification(command), storeArtifact,
                changeCreatetimestamp);
    }

    /**
     * {@inheritDoc}
     * 
     * @param artifactToUpdate object to update
     */
    public <T extends ArtifactBase> T updateArtifact(T artifactToUpdate) throws RepositoryException {
        Validate.notNull(artifactToUpdate);

        // The cast is unchecked. The result is what the write service returned for this update,
        // which need not be the object passed in.
        return (T) updateArtifact(new UpdateCommand(artifactToUpdate));
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true)
    public void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector artifactPartSelector) {
        // force is true in this overload.
        fetchArtifactProperties(artifact, artifactPartSelector, true);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true)
    public void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector artifactPartSelector, boolean force) {
        Validate.notNull(artifact);
        Validate.notNull(artifactPartSelector);

        if (!isArtifactTypeInRegistry(artifact.get_artifactSdmName())) {
            L10n msg = new L10nRepository("invalid_artifact_type").arg(artifact.get_artifactSdmName());
            throw new RepositoryException(msg);
        }

        // access control
        repositoryServiceAcl.checkAccess(null, artifact.get_uuid(), artifact.get_owner(), artifact,
                new Action[]{Action.READ,});

        // The READ check above uses the caller's object, both uuid and owner, so the access
        // decision rests on the owner that object holds and not on a fresh load.
        repositoryServiceRead.fetchArtifactProperties(artifact, artifactPartSelector, force);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus deleteArtifacts(List<Uuid> ids) throws RepositoryException {
        Validate.notNull(ids);
        if (ids.size() == 0) {
            // An empty list returns the shared empty status without touching the ACL service or
            // the DAO.
            return emptyResultStatus;
        }

        return handleDeleteArtifacts(ids, true);
    }

    /**
     * {@inheritDoc}
     */
    public <T extends ArtifactBase> T deleteArtifact(T artifact) throws RepositoryException {
        // Works on the caller's object. On success its revision fields and deleted flag are
        // updated in place, and the same object is returned.
        return handleDeleteArtifact(artifact, true);
    }

    /**
     * {@inheritDoc}
     */
    public <T extends ArtifactBase> T undeleteArtifact(T artifact) throws RepositoryException {
        // Same path with delete false. An artifact that is not deleted is left unchanged and
        // returned as given.
        return handleDeleteArtifact(artifact, false);
    }

    public <T extends ArtifactBase> T handleDeleteArtifact(T artifact, boolean delete) throws RepositoryException {
        // Loads the stored copy by uuid and type. The registry check only runs when that copy
        // exists, so a missing artifact is reported by checkArtifactExists as
        // artifact_does_not_exist and not as an invalid type.
        ArtifactBase storeArtifact = artifactDao.get(artifact.get_uuid(), ArtifactPartSelector.NO_RELATIONS, null,
                null, artifact.get_artifactSdmName());

        if (storeArtifact != null && !isArtifactTypeInRegistry(artifact.get_artifactSdmName())) {
            L10n msg = new L10nRepository("invalid_artifact_type").arg(artifact.get_artifactSdmName());
            throw new RepositoryException(msg);
        }
        checkArtifactExists(artifact.get_uuid(), storeArtifact);
        // access control
        repositoryServiceAcl.checkAccess(SdmGoofer.getLocalId(storeArtifact), artifact.get_uuid(), null, artifact,
                new Action[]{Action.READ, Action.WRITE,});

        ArtifactBase afterUpdate = null;
        // True when the type is annotated RevisionLess; the value is handed to the delete or
        // undelete command.
        boolean keepRevision = keepRevision(artifact.getArtifactDescriptor());

        if (delete) {

            // Deleting an artifact that is already deleted, or undeleting one that is not, skips
            // the write and leaves afterUpdate null. The caller's object is then returned
            // untouched and no error is raised.
            if (!storeArtifact.is_deleted()) {
                DeleteCommand deleteCommand = new DeleteCommand(artifact.get_uuid(), keepRevision);
                afterUpdate = repositoryServiceWrite.deleteArtifact(deleteCommand, storeArtifact);
            }
        } else {
            if (storeArtifact.is_deleted()) {
                UndeleteCommand undeleteCommand = new UndeleteCommand(artifact.get_uuid(), keepRevision);
                afterUpdate = repositoryServiceWrite.undeleteArtifact(undeleteCommand, storeArtifact);
            }
        }
        if (afterUpdate != null) {
            // Copies revision, revision timestamp and change timestamp from the written result
            // into the caller's object and sets its deleted flag. The change timestamp is the same
            // field the bulk methods overwrite from an OptimisticLock, so the object stays usable
            // for a later update.
            ReadonlyPropertiesSetter roProp = SdmGoofer.asReadonlyPropertiesSetter(artifact);
            roProp.set_revision(afterUpdate.get_revision());
            roProp.set_revisionTimestamp(afterUpdate.get_revisionTimestamp());
            roProp.set_changeTimestamp(afterUpdate.get_changeTimestamp());
            roProp.set_deleted(delete);
        }
        return artifact;
    }

    /**
     * {@inheritDoc}
     */
    public void deleteArtifact(Uuid uuid) throws RepositoryException {
        Validate.notNull(uuid);
        // The uuid variant goes through the bulk path with a one-element list and turns its first
        // failure into an exception.
        handleDeleteArtifact(uuid, true);
    }

    /**
     * {@inheritDoc}
     */
    public void undeleteArtifact(Uuid uuid) throws RepositoryException {
        Validate.notNull(uuid);
        handleDeleteArtifact(uuid, false);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus undeleteArtifacts(List<Uuid> ids) throws RepositoryException {
        Validate.notNull(ids);
        if (ids.size() == 0) {
            return emptyResultStatus;
        }
        // Shares the bulk path with deleteArtifacts; the false flag selects undelete.
        return handleDeleteArtifacts(ids, false);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true)
    public boolean existsArtifact(Uuid uuid) throws RepositoryException {
        // Deleted artifacts count as absent in this overload.
        return existsArtifact(uuid, false);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true)
    public boolean existsArtifact(Uuid uuid, boolean lookForDeleted) throws RepositoryException {
        Validate.notNull(uuid);

        // Loads the whole artifact through the read service just to test existence. The registry
        // filter is the same one getArtifact applies.
        ArtifactBase artifact = repositoryServiceRead.getArtifact(new GetCommand(uuid));
        // if artifact type is not in registry returns false
        // this functionality is required in case that obsoleted artifact types
        // are still remaining in db but are not part of SDM model
        if (artifact != null && !isArtifactTypeInRegistry(artifact.get_artifactSdmName())) {
            artifact = null;
        }

        // access control
        if (artifact != null) {
            // Access is checked with the local id and the stored owner. A caller without READ gets
            // AccessControlException rather than false.
            repositoryServiceAcl.checkAccess(SdmGoofer.getLocalId(artifact), uuid, artifact.get_owner(), null,
                    new Action[]{Action.READ,});
            // Example: a deleted artifact returns true only when lookForDeleted is true, while a
            // live one returns true either way.
            return lookForDeleted || !artifact.is_deleted();
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true)
    public List<ArtifactBase> findArtifacts(FindCommand findCommand) throws RepositoryException {
        Validate.notNull(findCommand);

        // Only the type named in the command is validated here. The read service receives the
        // command unchanged, and this method makes no per-artifact ACL check.
        if (!isArtifactTypeInRegistry(findCommand.getSdmName())) {
            L10n msg = new L10nRepository("invalid_artifact_type").arg(findCommand.getSdmName());
            throw new RepositoryException(msg);
        }

        return repositoryServiceRead.findArtifacts(findCommand);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, noRollbackFor = AccessControlException.class)
    public ArtifactData getArtifactData(Uuid uuid, Integer revisionNumber) throws RepositoryException {
        Validate.notNull(uuid);

        List<Uuid> list = new ArrayList<Uuid>(1);
        list.add(uuid);
        // Turns the uuid into its numeric local id so the ACL check can use it. The one-element
        // list is there because the DAO converts in bulk.
        List<Long> localIds = artifactDao.uuidsToLocalIds(list);
        assert (localIds != null && !localIds.isEmpty());

        // Only READ is checked, and it happens before any data is read.
        repositoryServiceAcl.checkAccess(localIds.get(0), uuid, null, null, new Action[]{Action.READ,});

        // A null revision number is what the single-argument overload passes to ask for the
        // current revision.
        return repositoryServiceRead.getArtifactData(uuid, revisionNumber);
    }

    /**
     * Returns data of current revision of artifact with given uuid. This artifact may not be {@link #purgeArtifact
     * purged}.
     * 
     * @param uuid id of artifact to obtain data.
     * @return artifact data.
     * @throws RepositoryException if failed.
     * @see #purgeArtifact
     */
    @Transactional(readOnly = true, noRollbackFor = AccessControlException.class)
    public ArtifactData getArtifactData(Uuid uuid) throws RepositoryException {
        return getArtifactData(uuid, null);
    }

    /**
     * Returns all revisions of the artifact with given uuid, sorted by revision number.
     */
    @Transactional(readOnly = true, noRollbackFor = AccessControlException.class)
    public List<ArtifactBase> getArtifactHistory(Uuid uuid, ArtifactPartSelector partSelector)
            throws RepositoryException {
        Validate.notNull(uuid);

        // getArtifact already does the registry filter and the READ check. A missing or obsolete
        // artifact therefore gives the empty list below, while a denied one throws there.
        ArtifactBase artifact = getArtifact(new GetCommand(uuid, partSelector));
        if (artifact != null && isArtifactTypeInRegistry(artifact.get_artifactSdmName())) {
            // access control - only read
            repositoryServiceAcl.checkAccess(null, artifact.get_uuid(), null, null, new Action[]{Action.READ,});

            PropertyFilter uuidFilter = new PropertyFilter("_uuid", artifact.get_uuid());
            FindCommand findCommand = new FindCommand(artifact.get_artifactSdmName(), uuidFilter, partSelector);
            // History is fetched as a historical find filtered on _uuid, using the type name of
            // the current artifact.
            findCommand.setHistorical(true);

            List<ArtifactBase> retVal = findArtifacts(findCommand);

            // Sorts ascending by revision number, so revisions 3, 1, 2 come back as 1, 2, 3.
            Collections.sort(retVal, new Comparator<ArtifactBase>() {
                public int compare(ArtifactBase o1, ArtifactBase o2) {
                    return o1.get_revision().intValue() - o2.get_revision().intValue();
                }
            });
            return retVal;
        }
        // Returns a new empty mutable list rather than null.
        return new ArrayList<ArtifactBase>();
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, noRollbackFor = AccessControlException.class)
    public List<ArtifactBase> getArtifacts(List<Uuid> uuids, ArtifactPartSelector partSelector)
            throws RepositoryException {
        Validate.notNull(uuids);

        // do soft null assert
        notNullMembers(uuids);

        // notNullMembers has already rejected any null element. With no revisions the lookup goes
        // through the batched path, and in this overload an access denial throws.
        return getArtifacts(uuids, null, partSelector, false);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, noRollbackFor = AccessControlException.class)
    public List<ArtifactBase> getArtifacts(List<Uuid> uuids, ArtifactPartSelector partSelector,
            boolean ignoreAcessControlException) throws RepositoryException {
        Validate.notNull(uuids);

        // do soft null assert
        notNullMembers(uuids);

        // Same as above, but the flag decides whether a uuid the caller may not read makes the
        // whole call throw.
        return getArtifacts(uuids, null, partSelector, ignoreAcessControlException);
    }

    /**
     * Method used by getArtifacts(List<Uuid> uuids, List<Integer> revisions, ArtifactPartSelector partSelector,
     * boolean ignoreAcessControlException).
     * 
     * @param uuids
     * @param partSelector
     * @return
     * @throws RepositoryException
     */
    private List<ArtifactBase> getArtifactsInternal(List<Uuid> uuids, ArtifactPartSelector partSelector,
            boolean ignoreAcessControlException) {
        // Builds a list parallel to uuids. Position k holds the artifact for the k-th uuid, or
        // null when no type name is stored for it, its type is obsolete, or the find did not
        // return it.
        List<ArtifactBase> artifacts = new ArrayList<ArtifactBase>();

        // An empty batch returns at once. getArtifacts always calls this a last time for the
        // remainder, which is empty when the uuid count ends exactly on a batch boundary.
        if (uuids.size() == 0) {
            return artifacts;
        }
        
        List<Uuid> notPermittedArtifactIds = new ArrayList<Uuid> ();
        // The ACL service places the uuids the caller may not READ into notPermittedArtifactIds.
        repositoryServiceAcl.filterPermittedResources(uuids, Arrays.asList(new Action[] {Action.READ}), notPermittedArtifactIds);
        
        // Unless the caller asked to ignore denials, the first denied uuid aborts the whole batch.
        // The AccessControlException names the current user and that uuid.
        if (!ignoreAcessControlException && notPermittedArtifactIds.size() > 0) {
            L10n msg = new L10nRepository("cannot_get_artifact_access_denied").
                                    arg(SecurityContext.current().getName()).arg(notPermittedArtifactIds.get(0).toString());
            throw new AccessControlException(msg, new FailInfo(notPermittedArtifactIds.get(0), null, null, msg.getString()));
        }
        
        // take sdm names for uuids
        Map<Uuid, String> sdmNames = artifactDao.uuidsToSdmNames(uuids);

        // group uuids by sdmNames
        Map<String, List<Uuid>> groups = new HashMap<String, List<Uuid>>();
        // Groups uuids by type so each type needs a single find. The first uuid of a type creates
        // its list and later ones are appended.
        for (Uuid uuid : uuids) {
            String sdmName = sdmNames.get(uuid);
            if (sdmName != null) {
                List<Uuid> uuidsBySdmName = groups.get(sdmName);
                if (uuidsBySdmName == null) {
                    uuidsBySdmName = new ArrayList<Uuid>();
                    uuidsBySdmName.add(uuid);
                    groups.put(sdmName, uuidsBySdmName);
                    continue;
                } else {
                    uuidsBySdmName.add(uuid);
                }
            }
        }

        // traverse groups by sdmName, launch find command
        Set<String> keys = groups.keySet();
        Map<Uuid, ArtifactBase> mapArtifacts = new HashMap<Uuid, ArtifactBase>();
        for (String sdmName : keys) {
            // artifacts of obsolete types are returned as null
            if (!isArtifactTypeInRegistry(sdmName)) {
                // Obsolete types are skipped here, which leaves their uuids null in the output.
                continue;
            }
            FindCommand findCommand = new FindCommand(sdmName);
            // make sure, system types are processed too
            if (artifactRegistry.getArtifactDescriptor(sdmName).getModelId().equals("sys"))
                findCommand.setSearchSystemModel(FindCommand.SearchSystemModel.ALSO_SYSTEM_MODEL);
            ArtifactFilter pf = null;
            // Builds one OR filter over _uuid, each new uuid wrapping the filter built so far. For
            // A, B, C the result is C OR (B OR A). Each group holds at least one uuid, so pf is
            // non-null once the loop ends.
            for (Uuid uuid : groups.get(sdmName)) {
                if (pf == null) {
                    pf = new PropertyFilter("_uuid", uuid);
                } else {
                    pf = new PropertyFilter("_uuid", uuid).combineOr(pf);
                }
            }
            findCommand.setFilter(pf);

            // set part selector
            findCommand.setArtifactPartSelector(partSelector);
            List<ArtifactBase> partialArtifacts = null;
            // execute findArtifact and get partial list
            if (pf != null) {
                // call find artifacts
                partialArtifacts = repositoryServiceRead.findArtifacts(findCommand);
            } else {
                partialArtifacts = null;
            }

            // process partial list and put artifacts in hashtable where key is uuid
            for (ArtifactBase ab : partialArtifacts) {
                mapArtifacts.put(ab.get_uuid(), ab);
            }
        }
        // traverse uuids and get artifacts from hashtable in proper order
        // and construct resulting array
        for (Uuid uuid : uuids) {
            ArtifactBase ab = mapArtifacts.get(uuid);
            artifacts.add(ab);
        }

        // traverse the list of artifacts
        // and remove the artifacts of non-local types from the result
        for (int i = 0; i < artifacts.size(); i++) {
            if (artifacts.get(i) != null && !isArtifactTypeInRegistry(artifacts.get(i).get_artifactSdmName())) {
                artifacts.set(i, null);
            }

        }
        return artifacts;
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, noRollbackFor = AccessControlException.class)
    public List<ArtifactBase> getArtifacts(List<Uuid> uuids, List<Integer> revisions, ArtifactPartSelector partSelector)
            throws RepositoryException {
        return getArtifacts(uuids, revisions, partSelector, false);
    }

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, noRollbackFor = AccessControlException.class)
    public List<ArtifactBase> getArtifacts(List<Uuid> uuids, List<Integer> revisions, ArtifactPartSelector partSelector,
            boolean ignoreAcessControlException) throws RepositoryException {
        // check whether uuids list is set
        Validate.notNull(uuids);

        // do soft null assert
        notNullMembers(uuids);

        List<ArtifactBase> artifacts = new ArrayList<ArtifactBase>();

        // With revisions, each uuid is read on its own through getArtifact, pairing the k-th uuid
        // with the k-th revision. revisions needs at least as many entries as uuids, or the
        // iterator throws NoSuchElementException. Each read does its own READ check, and a denial
        // throws whatever ignoreAcessControlException says.
        if (revisions != null) { // call getArtifact for each artifact with defined revision
                                 // iterator for revisions
            Iterator<Integer> revIterator = revisions.iterator();
            for (Uuid uuid : uuids) {
                artifacts.add(getArtifact(new GetCommand(uuid, revIterator.next(), partSelector)));
            }
        } else { // call getArtifactInternal to obtain list of artifacts
                 // counter of artifact in cycle
            int i = 0;

            List<Uuid> partialUuids = new ArrayList<Uuid>();

            for (Uuid uuid : uuids) {
                i++;
                partialUuids.add(uuid);

                // Flushes once the counter goes past MAX_ARTIFACT_IN_FIND, so a full batch holds
                // 901 uuids. For example 2000 uuids are read as 901, 901 and 198. Results are
                // appended in order, keeping the output parallel to uuids.
                if (i > MAX_ARTIFACT_IN_FIND) {
                    i = 0;
                    artifacts.addAll(getArtifactsInternal(partialUuids, partSelector, ignoreAcessControlException));
                    partialUuids = new ArrayList<Uuid>();
                }
            }

            // get rest of uuids
            artifacts.addAll(getArtifactsInternal(partialUuids, partSelector, ignoreAcessControlException));
        }

        // traverse the list of artifacts
        // and remove the artifacts of non-local types from the result
        for (int i = 0; i < artifacts.size(); i++) {
            // Positions that are already null stay as they are. Only loaded artifacts whose type
            // has left the registry are blanked, which keeps the indexes aligned with uuids.
            if (artifacts.get(i) != null && !isArtifactTypeInRegistry(artifacts.get(i).get_artifactSdmName())) {
                artifacts.set(i, null);
            }
        }
        return artifacts;
    }

    /**
     * {@inheritDoc}
     */
    public void purgeArtifact(Uuid uuid) throws RepositoryException {
        Validate.notNull(uuid);
        // Purges by uuid through the helper, which reloads the artifact and needs only WRITE.
        handlePurgeArtifact(uuid);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus purgeArtifacts(List<Uuid> ids) throws RepositoryException {
        Validate.notNull(ids);
        if (ids.size() == 0) {
            return emptyResultStatus;
        }
        // Each uuid is purged on its own. A failing one is recorded with its message and the loop
        // continues.
        return handlePurgeArtifacts(ids);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus setMultiProperty(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, MultiplePropertyValue multiPropertyValue) throws RepositoryException {
        Validate.notNull(artifactIds);
        Validate.notNull(propertyName);
        if (artifactIds.size() == 0) {
            return emptyResultStatus;
        }
        // inPlace is false, so a new revision is written unless the type is RevisionLess, in which
        // case the update path forces in-place anyway.
        return handleSetMultiProperty(artifactIds, optimisticLocks, propertyName, multiPropertyValue, false);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus appendMultiProperty(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, MultiplePropertyValue multiPropertyValue, boolean insertDuplicates)
            throws RepositoryException {
        Validate.notNull(artifactIds);
        Validate.notNull(propertyName);
        Validate.notNull(multiPropertyValue);
        if (artifactIds.size() == 0) {
            return emptyResultStatus;
        }
        // The value is validated too because appending iterates over it. The final false asks for
        // a normal revisioned update.
        return handleAppendMultiProperty(artifactIds, optimisticLocks, propertyName, multiPropertyValue,
                insertDuplicates, false);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus setSingleProperty(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, SinglePropertyValue singlePropertyValue) throws RepositoryException {
        Validate.notNull(artifactIds);
        Validate.notNull(propertyName);
        if (artifactIds.size() == 0) {
            return emptyResultStatus;
        }
        return handleSetSingleProperty(artifactIds, optimisticLocks, propertyName, singlePropertyValue, false);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus setMultiPropertyInPlace(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, MultiplePropertyValue multiPropertyValue) throws RepositoryException {
        Validate.notNull(artifactIds);
        Validate.notNull(propertyName);
        if (artifactIds.size() == 0) {
            return emptyResultStatus;
        }
        // Same as setMultiProperty, but the command is marked for in-place update.
        return handleSetMultiProperty(artifactIds, optimisticLocks, propertyName, multiPropertyValue, true);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus appendMultiPropertyInPlace(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, MultiplePropertyValue multiPropertyValue, boolean insertDuplicates)
            throws RepositoryException {
        Validate.notNull(artifactIds);
        Validate.notNull(propertyName);
        Validate.notNull(multiPropertyValue);
        if (artifactIds.size() == 0) {
            return emptyResultStatus;
        }
        // Append variant of the above with the in-place flag set.
        return handleAppendMultiProperty(artifactIds, optimisticLocks, propertyName, multiPropertyValue,
                insertDuplicates, true);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus setSinglePropertyInPlace(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, SinglePropertyValue propertyValue) throws RepositoryException {
        Validate.notNull(artifactIds);
        Validate.notNull(propertyName);
        if (artifactIds.size() == 0) {
            return emptyResultStatus;
        }
        // Single-value variant with the in-place flag set.
        return handleSetSingleProperty(artifactIds, optimisticLocks, propertyName, propertyValue, true);
    }

    // ----------------------------- ACL Methods --------------------------------

    /**
     * {@inheritDoc}
     */
    public void changeDataOwnership(Uuid artifactUuid, String newOwnerName) {
        // The single-uuid ownership change is passed straight to the ACL service with no
        // validation here.
        repositoryServiceAcl.changeDataOwnership(artifactUuid, newOwnerName);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus changeDataOwnership(List<Uuid> artifactUuids, String newOwnerName) {
        Validate.notNull(artifactUuids);
        if (artifactUuids.size() == 0)
            return emptyResultStatus;
        // Empty lists have already returned the shared empty status; only non-empty lists reach
        // the ACL service.
        return repositoryServiceAcl.changeDataOwnership(artifactUuids, newOwnerName);
    }

    /**
     * {@inheritDoc}
     */
    public int changeDataAndAclOwnership(String currentOwner, String newOwner) {
        List<Uuid> tmpLst = new LinkedList<Uuid>();        
        // The ACL service fills the temporary list with the uuids it changed, and the size of that
        // list is the returned count.
        repositoryServiceAcl.changeDataAndAclOwnership(currentOwner, newOwner, tmpLst);
        return tmpLst.size();
    }

    /**
     * {@inheritDoc}
     */
    public void changeDataAndAclOwnership(String currentOwner, String newOwner, List<Uuid> changeUuids){
        repositoryServiceAcl.changeDataAndAclOwnership(currentOwner, newOwner, changeUuids);
    }
    
    /**
     * {@inheritDoc}
     */
    public List<PrincipalWithActions> getAcl(Uuid artifactUuid) {
        return repositoryServiceAcl.getAcl(artifactUuid);
    }

    /**
     * {@inheritDoc}
     */
    public Pair<List<PrincipalWithActions>, List<PrincipalWithActions>> getDefaultNonDefaultAcl(Uuid artifactUuid) {
        return repositoryServiceAcl.getDefaultNonDefaultAcl(artifactUuid);
    }

    /**
     * {@inheritDoc}
     */
    public List<Action> getEffectiveActions(Uuid id) {
        return repositoryServiceAcl.getEffectiveActions(id);
    }

    /**
     * {@inheritDoc}
     */
    public void addAcl(Uuid artifactId, List<PrincipalWithActions> principalsWithActions) {
        // Wraps the single uuid in a fixed-size list and discards the ResultStatus that the same
        // bulk ACL call returns in the list overload.
        repositoryServiceAcl.addAcl(Arrays.asList(artifactId), principalsWithActions);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus addAcl(List<Uuid> artifactUuids, List<PrincipalWithActions> principalsWithActions) {
        Validate.notNull(artifactUuids);
        if (artifactUuids.size() == 0) {
            return emptyResultStatus;
        }
        return repositoryServiceAcl.addAcl(artifactUuids, principalsWithActions);
    }

    /**
     * {@inheritDoc}
     */
    public void removeAcl(Uuid artifactUuid, List<PrincipalWithActions> principalsWithActions) {
        // Same single-uuid wrapping as addAcl; the bulk result is discarded.
        repositoryServiceAcl.removeAcl(Arrays.asList(artifactUuid), principalsWithActions);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus removeAcl(List<Uuid> artifactIds, List<PrincipalWithActions> principalsWithActions) {
        Validate.notNull(artifactIds);
        if (artifactIds.size() == 0) {
            return emptyResultStatus;
        }
        return repositoryServiceAcl.removeAcl(artifactIds, principalsWithActions);
    }

    /**
     * {@inheritDoc}
     */
    public void updateAcl(Uuid artifactUuid, List<PrincipalWithActions> principalsWithActions) {
        // Same single-uuid wrapping as addAcl; the bulk result is discarded.
        repositoryServiceAcl.updateAcl(Arrays.asList(artifactUuid), principalsWithActions);
    }

    public ResultStatus updateAcl(List<Uuid> artifactUuids, List<PrincipalWithActions> principalsWithActions) {
        Validate.notNull(artifactUuids);
        if (artifactUuids.size() == 0) {
            return emptyResultStatus;
        }
        return repositoryServiceAcl.updateAcl(artifactUuids, principalsWithActions);
    }

    /**
     * {@inheritDoc}
     */
    public void applyDefaultAcl(Uuid uuid, boolean removeExistingAcl) {
        repositoryServiceAcl.applyDefaultAcl(uuid, removeExistingAcl);
    }

    /**
     * {@inheritDoc}
     */
    public void addDefaultAcl(List<DefaultAce> aceList, boolean propagageToArtifacts) {
        repositoryServiceAcl.addDefaultAcl(aceList, propagageToArtifacts);
    }

    /**
     * {@inheritDoc}
     */
    public void addDefaultAce(DefaultAce defaultAce, boolean propagageToArtifacts) {
        repositoryServiceAcl.addDefaultAce(defaultAce, propagageToArtifacts);
    }

    /**
     * {@inheritDoc}
     */
    public void addDefaultAce(DefaultAce defaultAce, ArtifactAclChangeCallback artifactChangeCallback,
            boolean propagateToArtifacts) {
        repositoryServiceAcl.addDefaultAce(defaultAce, artifactChangeCallback, propagateToArtifacts);
    }

    /**
     * {@inheritDoc}
     */
    public DefaultAce addDefaultAce(String roleName, Action action, Set<DefaultAceCondition> conditions,
            String roleDomainId, String defaultAceDomainId, boolean propagageToArtifacts) {
        return repositoryServiceAcl.addDefaultAce(roleName, action, conditions, roleDomainId, defaultAceDomainId,
                propagageToArtifacts);
    }

    /**
     * {@inheritDoc}
     */
    public void deleteDefaultAce(DefaultAce defaultAce, boolean cascadeDelete) {
        repositoryServiceAcl.deleteDefaultAce(defaultAce, cascadeDelete);
    }

    /**
     * {@inheritDoc}
     */
    public void deleteDefaultAce(DefaultAce defaultAce, ArtifactAclChangeCallback artifactChangeCallback,
            boolean cascadeDelete) {
        repositoryServiceAcl.deleteDefaultAce(defaultAce, artifactChangeCallback, cascadeDelete);
    }

    /**
     * {@inheritDoc}
     */
    public void deleteDefaultAcl(List<DefaultAce> defaultAceList, boolean cascadeDelete) {
        repositoryServiceAcl.deleteDefaultAcl(defaultAceList, cascadeDelete);
    }

    /**
     * {@inheritDoc}
     */
    public List<DefaultAce> getDefaultAcl(List<String> roleDomainIdList, List<String> defaultAceDomainIdList) {
        return repositoryServiceAcl.getDefaultAcl(roleDomainIdList, defaultAceDomainIdList);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isInRole(@NotNull String roleId) {
        return repositoryServiceAcl.isInRole(roleId);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isInRole(@NotNull String domainLocalId, @NotNull String roleId) {
        return repositoryServiceAcl.isInRole(domainLocalId, roleId);
    }

    /**
     * {@inheritDoc}
     */
    public BigInteger getChecksum(ArtifactData artifactData) {
        // The checksum is computed by the read service, with no registry or access check in this
        // method.
        return repositoryServiceRead.getChecksum(artifactData);
    }

    /**
     * {@inheritDoc}
     */
    public void invalidateCache(String modelId) {
    }

    /**
     * {@inheritDoc}
     */
    public String getOwner(Uuid uuid) {
        return repositoryServiceAcl.getOwner(uuid);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isOwner(Uuid uuid) {
        return repositoryServiceAcl.isOwner(uuid);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isOwner(ArtifactBase artifactBase) {
        return repositoryServiceAcl.isOwner(artifactBase);
    }

    /**
     * {@inheritDoc}
     */
    public boolean testPermissionToCreate(String artifactSdmName, String domainId) {
        return repositoryServiceAcl.testPermissionToCreate(artifactSdmName, domainId);
    }

    /**
     * {@inheritDoc}
     */
    public boolean testPermissionToCreate(String artifactSdmName) {
        return repositoryServiceAcl.testPermissionToCreate(artifactSdmName);
    }

    /**
     * {@inheritDoc}
     */
    public void addArtifactTypeAcl(String artifactSdmName, List<PrincipalWithActions> principalsWithActions)
            throws AccessControlException {
        repositoryServiceAcl.addArtifactTypeAcl(artifactSdmName, principalsWithActions);
    }

    /**
     * {@inheritDoc}
     */
    public void removeArtifactTypeAcl(String artifactSdmName, List<PrincipalWithActions> principalsWithActions)
            throws AccessControlException {
        repositoryServiceAcl.removeArtifactTypeAcl(artifactSdmName, principalsWithActions);
    }

    /**
     * {@inheritDoc}
     */
    public void updateArtifactTypeAcl(String artifactSdmName, List<PrincipalWithActions> principalsWithActions)
            throws AccessControlException {
        repositoryServiceAcl.updateArtifactTypeAcl(artifactSdmName, principalsWithActions);
    }

    /**
     * {@inheritDoc}
     */
    public List<PrincipalWithActions> getArtifactTypeAcl(String artifactSdmName) throws AccessControlException {
        return repositoryServiceAcl.getArtifactTypeAcl(artifactSdmName);
    }

    /**
     * {@inheritDoc}
     */
    public void addArtifactTypeCreatePermission(String artifactSdmName, Principal principal, String domainId)
            throws AccessControlException {
        repositoryServiceAcl.addArtifactTypeCreatePermission(artifactSdmName, principal, domainId);
    }

    /**
     * {@inheritDoc}
     */
    public void removeArtifactTypeCreatePermission(String artifactSdmName, Principal principal, String domainId)
            throws AccessControlException {
        repositoryServiceAcl.removeArtifactTypeCreatePermission(artifactSdmName, principal, domainId);
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, Set<String>> getAvailableArtifactTypesForAcl() {
        return repositoryServiceAcl.getAvailableArtifactTypesForAcl();
    }

    /**
     * {@inheritDoc}
     */
    public boolean testAccess(Uuid uuid, Action... actionsToCheck) throws AccessControlException {
        // Checks by uuid alone; the ACL service receives no local id and no owner.
        return repositoryServiceAcl.testAccess(null, uuid, null, actionsToCheck);
    }

    public boolean testAccess(ArtifactBase artifactBase, Action... actionsToCheck) throws AccessControlException {
        // Passes the object's local id, uuid and owner, so the answer depends on the owner value
        // the caller's object holds.
        return repositoryServiceAcl.testAccess(SdmGoofer.getLocalId(artifactBase), artifactBase.get_uuid(), artifactBase.get_owner(), actionsToCheck);
    }

    //
    // Implementation of Historical methods
    //

    /**
     * Creates the artifact with the given creation date used as its revision timestamp.
     */
    public ArtifactBase createArtifactHistorical(ArtifactBase artifact, ArtifactData data, Date createDate) {
        Validate.notNull(artifact);

        // Ensure that it is possible to create only artifacts of types known to the registry
        if (!isArtifactTypeInRegistry(artifact.get_artifactSdmName())) {
            L10n msg = new L10nRepository("invalid_artifact_type").arg(artifact.get_artifactSdmName());
            throw new RepositoryException(msg);
        }

        // The creation date becomes the revision timestamp before preparation. prepareArtifact and
        // the write service then get false as their extra flag, unlike the live create path.
        ReadonlyPropertiesSetter roProp = SdmGoofer.asReadonlyPropertiesSetter(artifact);
        roProp.set_revisionTimestamp(createDate);

        // Properties ok. You should touch them only in service level.
        repositoryServiceWrite.prepareArtifact(artifact, data, false);

        // access control
        repositoryServiceAcl.checkWriteAccessToCollection(artifact);

        // invoke save category hook
        categoryHandler.onArtifactSave(artifact);

        // Compared with createArtifact, this path checks collection access after preparation, does
        // not call handleDefaultValues, and passes false to the write service.
        artifact = repositoryServiceWrite.createArtifact(artifact, data, false);

        // as it creates acl for collection we also need to do acl now
        repositoryServiceAcl.applyDefaultAclArt(artifact, false);
        // The owner entry is set from the artifact's own owner and domain, instead of applyOwner
        // with a domain captured beforehand.
        repositoryServiceAcl.setOwnerAce(artifact.get_uuid(), artifact.get_owner(), artifact.get_domainId());

        return artifact;
    }

    /**
     * Marks the artifact as deleted and stores it with the given date as revision timestamp.
     */
    public ArtifactBase deleteArtifactHistorical(ArtifactBase artifact, Date deleteDate) {
        ReadonlyPropertiesSetter roProp = SdmGoofer.asReadonlyPropertiesSetter(artifact);
        roProp.set_deleted(true);
        // The deleted flag travels with the rest of the artifact's properties through an ordinary
        // historical update, stamped with deleteDate.
        return updateArtifactHistorical(artifact, deleteDate);
    }

    /**
     * Marks the artifact as not deleted and stores it with the given date as revision timestamp.
     */
    public ArtifactBase undeleteArtifactHistorical(ArtifactBase artifact, Date undeleteDate) {
        ReadonlyPropertiesSetter roProp = SdmGoofer.asReadonlyPropertiesSetter(artifact);
        roProp.set_deleted(false);
        // Clears the deleted flag and stores the artifact as a historical update stamped with
        // undeleteDate.
        return updateArtifactHistorical(artifact, undeleteDate);
    }

    /**
     * Implementation of setProperty (both set single property and set multiple property). Loads each artifact using
     * getArtifact(Uuid), sets the property and saves the artifact using updateArtifact(UpdateCommand). Creates
     * results in resultStatus object and returns it.
     * 
     * @param artifactIds
     * @param optimisticLocks
     * @param propertyName
     * @param propertyValue
     * @return
     */
    public ResultStatus setProperty(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks, String propertyName,
            PropertyValue propertyValue) {
        // Each artifact is handled on its own. A failure caught as SdmException or
        // RepositoryException is recorded and the loop moves on, so one bad uuid does not stop the
        // rest.
        ResultStatus rs = new ResultStatus();
        // cycle by artifact ids
        for (int i = 0; i < artifactIds.size(); i++) {
            Uuid uuid = artifactIds.get(i);
            try {
                ArtifactBase ab = getArtifact(uuid);
                // When given, optimisticLocks is indexed in parallel with artifactIds and must be
                // at least as long. Its value overwrites the loaded change timestamp, so the
                // update carries the caller's timestamp rather than the freshly loaded one.
                if (ab != null && optimisticLocks != null) {
                    ((ArtifactBaseImpl) ab).set_changeTimestamp(optimisticLocks.get(i).getValue());
                }

                if (ab != null && !isArtifactTypeInRegistry(ab.get_artifactSdmName())) {
                    ab = null;
                }

                // A missing artifact and one of an obsolete type both end here as
                // artifact_does_not_exist, with the uuid in the FailInfo.
                if (ab == null) {
                    L10n msg = new L10nRepository("artifact_does_not_exist").arg(uuid.toString());
                    throw new AccessControlException(msg, new FailInfo(uuid, ab, null, null));
                }

                // check correct property name + cardinality or exception
                PropertyDescriptor pd = ab.getArtifactDescriptor().getPropertyDescriptor(propertyName);
                // An unknown property name fails this artifact with property_does_not_exist before
                // anything is changed.
                if (pd == null) {
                    L10n msg = new L10nRepository("property_does_not_exist").arg(propertyName).arg(
                            ab.get_artifactSdmName());
                    throw new RepositoryException(msg, new FailInfo(uuid, ab, null, null));
                }

                // Matches the value's shape to the property's cardinality. A matching shape is set
                // directly, and a single value for a multiple property becomes a one-element list.
                // A multiple value for a single property must hold exactly one value: [x] sets x,
                // while [x, y] or [] fails with set_multiple_to_single.
                if (propertyValue instanceof MultiplePropertyValue && pd.getPropertyCardinality().isMultiple()) {
                    ab.setProperty(propertyName, (MultiplePropertyValue) propertyValue);
                }
                if (propertyValue instanceof SinglePropertyValue && !pd.getPropertyCardinality().isMultiple()) {
                    ab.setProperty(propertyName, (SinglePropertyValue) propertyValue);
                }
                if (propertyValue instanceof MultiplePropertyValue && !pd.getPropertyCardinality().isMultiple()) {
                    List<SinglePropertyValue> list = ((MultiplePropertyValue) propertyValue).getValues();
                    if (list.size() != 1) {
                        L10n msg = new L10nRepository("set_multiple_to_single").arg(propertyName);
                        throw new RepositoryException(msg, new FailInfo(uuid, ab, null, null));
                    }
                    ab.setProperty(propertyName, list.get(0));
                }
                if (propertyValue instanceof SinglePropertyValue && pd.getPropertyCardinality().isMultiple()) {
                    ab
                            .setMultipleProperty(propertyName, Arrays
                                    .asList(new SinglePropertyValue[]{(SinglePropertyValue) propertyValue}));
                }
                // A null value matches none of the instanceof tests above and clears the property.
                if (propertyValue == null) {
                    ab.setProperty(propertyName, null);
                }

                // call update artifact with update command
                UpdateCommand uc = new UpdateCommand(ab);

                // Goes through the public update path, so the registry check, the READ plus WRITE
                // check, the category hook and default values all apply to each artifact.
                updateArtifact(uc); 

                // if everything was ok fill ok list
                rs.getOkIds().add(ab.get_uuid());

            } catch (SdmException re) {
                rs.getFailInfos().add(new FailInfo(uuid, null, re, re.getLocalizedMessage()));
            } catch (RepositoryException re) {
                rs.getFailInfos().add(new FailInfo(uuid, null, re, re.getLocalizedMessage()));
            }
        }
        return rs;
    }

    private ResultStatus handleSetMultiProperty(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, MultiplePropertyValue multiPropertyValue, boolean inPlace) {
        ResultStatus rs = new ResultStatus();

        // cycle by artifact ids
        for (int i = 0; i < artifactIds.size(); i++) {
            Uuid uuid = artifactIds.get(i);
            try {
                ArtifactBase ab = getArtifact(uuid);
                if (ab != null && optimisticLocks != null) {
                    ((ArtifactBaseImpl) ab).set_changeTimestamp(optimisticLocks.get(i).getValue());
                }

                if (ab != null && !isArtifactTypeInRegistry(ab.get_artifactSdmName())) {
                    ab = null;
                }

                if (ab == null) {
                    L10n msg = new L10nRepository("artifact_does_not_exist").arg(uuid.toString());
                    throw new AccessControlException(msg, new FailInfo(uuid, ab, null, null));
                }

                // Unlike setProperty, no cardinality conversion happens here; the value is set
                // exactly as supplied.
                ab.setProperty(propertyName, multiPropertyValue);

                // call update artifact with update command
                UpdateCommand uc = new UpdateCommand(ab);
                // The caller's in-place choice goes on the command, and the update path may still
                // force in-place for RevisionLess types.
                uc.setUpdateInPlace(inPlace);
                updateArtifact(uc);

                // if everything was ok put Ok op list
                rs.getOkIds().add(ab.get_uuid());
            } catch (SdmException re) {
                rs.getFailInfos().add(new FailInfo(uuid, null, re, re.getLocalizedMessage()));
            } catch (RepositoryException re) {
                rs.getFailInfos().add(new FailInfo(uuid, null, re, re.getLocalizedMessage()));
            }
        }
        return rs;
    }

    private ResultStatus handleAppendMultiProperty(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, MultiplePropertyValue multiPropertyValue, boolean insertDuplicates, boolean inPlace) {
        ResultStatus rs = new ResultStatus();
        
        // cycle by artifact ids
        for (int i = 0; i < artifactIds.size(); i++) {
            Uuid uuid = artifactIds.get(i);
            // Loads only the target property through a part selector. This read sits outside the
            // try, so an exception from getArtifact, such as a denied READ, leaves the whole call
            // instead of becoming a FailInfo.
            ArtifactBase ab = getArtifact(uuid, new ArtifactPartSelector(propertyName));

            if (ab != null && optimisticLocks != null) {
                ((ArtifactBaseImpl) ab).set_changeTimestamp(optimisticLocks.get(i).getValue());
            }

            if (ab != null && !isArtifactTypeInRegistry(ab.get_artifactSdmName())) {
                ab = null;
            }

            // A missing or obsolete artifact is recorded directly as a FailInfo holding a new
            // AccessControlException, and the loop moves on without throwing.
            if (ab == null) {
                L10n msg = new L10nRepository("artifact_does_not_exist").arg(uuid.toString());
                rs.getFailInfos().add(new FailInfo(uuid, null, new AccessControlException(msg), msg.getString()));
                continue;
            }
            
            // relationship properties are not merged with the existing values
            if(!ab.getArtifactDescriptor().getPropertyDescriptor(propertyName).isRelationship()) {
                // For non-relationship properties the new values are merged into the existing
                // list, and an absent property is initialized first so there is a list to add to.
                // Example: existing [a, b] plus [b, c] gives [a, b, c] without duplicates and [a,
                // b, b, c] with insertDuplicates.
                if (ab.getProperty(propertyName) == null) {
                    ab.initProperty(propertyName); // no values yet
                }
                MultiplePropertyValue mpv = (MultiplePropertyValue) ab.getProperty(propertyName);
                for (SinglePropertyValue spv : multiPropertyValue.getValues()) {
                    if (insertDuplicates) {
                        mpv.add(spv);
                    } else {
                        // Duplicates are found with equals against the values present at that
                        // moment. Two equal values inside the appended list therefore also
                        // collapse to one: existing [a] plus [c, c] gives [a, c].
                        boolean exists = false;
                        for (SinglePropertyValue espv : mpv.getValues()) {
                            if (espv.equals(spv)) {
                                exists = true;
                            }
                        }
                        if (!exists) {
                            mpv.add(spv);
                        }
                    }
                }
                ab.setProperty(propertyName, mpv);
            } else {
                // Relationship properties are replaced by the given values, and insertDuplicates
                // has no effect on them.
                ab.setProperty(propertyName, multiPropertyValue);
            }
            // call update artifact with update command
            UpdateCommand uc = new UpdateCommand(ab);
            uc.setUpdateInPlace(inPlace);
            try {
                updateArtifact(uc);
                // if everything was ok fill ok list
                rs.getOkIds().add(ab.get_uuid());
            } catch (SdmException re) {
                rs.getFailInfos().add(new FailInfo(uuid, null, re, re.getLocalizedMessage()));
            } catch (RepositoryException re) {
                rs.getFailInfos().add(new FailInfo(uuid, null, re, re.getLocalizedMessage()));
            }
        }
        return rs;
    }

    private ResultStatus handleSetSingleProperty(List<Uuid> artifactIds, List<OptimisticLock> optimisticLocks,
            String propertyName, SinglePropertyValue propertyValue, boolean inPlace) {
        ResultStatus rs = new ResultStatus();

        // cycle by artifact ids
        for (int i = 0; i < artifactIds.size(); i++) {
            Uuid uuid = artifactIds.get(i);
            try {
                ArtifactBase ab = getArtifact(uuid);
                if (ab != null && optimisticLocks != null) {
                    ((ArtifactBaseImpl) ab).set_changeTimestamp(optimisticLocks.get(i).getValue());
                }

                if (ab != null && !isArtifactTypeInRegistry(ab.get_artifactSdmName())) {
                    ab = null;
                }

                if (ab == null) {
                    L10n msg = new L10nRepository("artifact_does_not_exist").arg(uuid.toString());
                    throw new AccessControlException(msg, new FailInfo(uuid, ab, null, null));
                }

                // No cardinality check here either; the single value is set exactly as supplied.
                ab.setProperty(propertyName, propertyValue);

                // call update artifact with update command
                UpdateCommand uc = new UpdateCommand(ab);
                uc.setUpdateInPlace(inPlace);
                updateArtifact(uc);

                // if everything was ok put Ok op list
                rs.getOkIds().add(ab.get_uuid());
            } catch (SdmException re) {
                rs.getFailInfos().add(new FailInfo(uuid, null, re, re.getLocalizedMessage()));
            } catch (RepositoryException re) {
                rs.getFailInfos().add(new FailInfo(uuid, null, re, re.getLocalizedMessage()));
            }
        }
        return rs;
    }

    private ResultStatus handleDeleteArtifacts(List<Uuid> ids, boolean delete) {
        List<Uuid> notPermittedArtifactIds = new ArrayList<Uuid> ();
        // Splits ids by READ plus WRITE permission. Only the permitted ids are processed, and the
        // denied ones are added as failures at the end.
        List<Uuid> filteredArtifactIds = repositoryServiceAcl.filterPermittedResources(ids, Arrays.asList(new Action[] {Action.READ, Action.WRITE} ), 
                notPermittedArtifactIds );

        ResultStatus resultStatus = new ResultStatus();
        if (filteredArtifactIds.size() > 0) {
            for (Uuid uuid : filteredArtifactIds) {
                // for each uuid get artifacts
                ArtifactBase artifact = artifactDao.get(uuid, ArtifactPartSelector.NO_RELATIONS, null, null, null, null);

                // The first load passes no type name and serves to learn the type and descriptor.
                // An artifact of an obsolete type is treated as missing.
                if(artifact != null && !isArtifactTypeInRegistry(artifact.get_artifactSdmName())){
                    artifact = null;
                }

                // if artifact does not exist put into fail list
                if (artifact == null) {
                    resultStatus.getFailInfos().add(
                            new FailInfo(uuid, null, null, new L10nRepository("artifact_does_not_exist").arg(uuid)
                                    .getString()));
                } else {
                    boolean keepRevision = keepRevision(artifact.getArtifactDescriptor());
                    // call delete artifact
                    ArtifactBase storeArtifact = artifactDao.get(artifact.get_uuid(), ArtifactPartSelector.NO_RELATIONS,
                            null, null, artifact.get_artifactSdmName());

                    // The second load uses the type name found above and supplies the deleted
                    // flag. An artifact already in the requested state counts as ok without a
                    // write.
                    try {
                        if (delete) {
                            if (!storeArtifact.is_deleted()) {
                                DeleteCommand deleteCommand = new DeleteCommand(artifact.get_uuid(), keepRevision);
                                repositoryServiceWrite.deleteArtifact(deleteCommand, storeArtifact);
                            }
                        } else {
                            if (storeArtifact.is_deleted()) {
                                UndeleteCommand undeleteCommand = new UndeleteCommand(artifact.get_uuid(), keepRevision);
                                repositoryServiceWrite.undeleteArtifact(undeleteCommand, storeArtifact);
                            }
                        }
                        // if everything was ok put ok list
                        resultStatus.getOkIds().add(uuid);

                    } catch (SdmException re) {
                        // These FailInfos carry only the message, with no exception object.
                        resultStatus.getFailInfos().add(new FailInfo(uuid, null, null, re.getMessage()));

                    } catch (RepositoryException re) {
                        resultStatus.getFailInfos().add(new FailInfo(uuid, null, null, re.getMessage()));

                    }
                }
            }
        }
        
        // Denied uuids are merged into the same status through the ACL service after the permitted
        // ones have been processed.
        repositoryServiceAcl.prependArtifactNotAccessibleFailInfos(resultStatus, notPermittedArtifactIds);
        return resultStatus;
    }

    private void handleDeleteArtifact(Uuid uuid, boolean delete) {
        List<Uuid> list = new ArrayList<Uuid>();
        list.add(uuid);
        // Example: one missing uuid gives one FailInfo with no exception, so the generic
        // cannot_delete exception is thrown with that FailInfo attached. A FailInfo that does
        // carry an exception has it rethrown, cast to RepositoryException.
        ResultStatus retVal = handleDeleteArtifacts(list, delete);
        if (retVal.isOk()) {
            return; // if everything was ok just return
        } else {
            // if problem first exeption will be thrown
            if(retVal.getFailInfos().get(0).getException() != null)
                throw (RepositoryException) retVal.getFailInfos().get(0).getException();
            // or else you will get generic message
            else
                throw new RepositoryException(new L10nRepository("cannot_delete").arg(uuid),retVal.getFailInfos().get(0));
        }
    }

    private void handlePurgeArtifact(Uuid uuid) {
        // Loads without a type name. Only an existing artifact of a registered type is purged;
        // anything else raises artifact_does_not_exist.
        ArtifactBase artifact = artifactDao.get(uuid, ArtifactPartSelector.NO_RELATIONS, null, null, null,
                null);

        if (artifact != null && (artifact == null || isArtifactTypeInRegistry(artifact.get_artifactSdmName()))) {

            // access control
            if (artifact != null) {
                // A purge needs WRITE only, checked by uuid.
                repositoryServiceAcl.checkAccess(null, uuid, null, null, new Action[]{Action.WRITE,});
            }
            // The category hook runs on the stored artifact before the purge. Then the artifact
            // and its ACL entries, the latter addressed by local id, are removed.
            categoryHandler.onArtifactSave(artifact);
            repositoryServiceWrite.purgeArtifact(uuid, artifact);
            repositoryServiceAcl.purgeAcl(Arrays.asList(SdmGoofer.getLocalId(artifact)));

        } else {
            // access control
            L10n msg = new L10nRepository("artifact_does_not_exist").arg(uuid.toString());
            throw new AccessControlException(msg, new FailInfo(uuid, artifact, null, null));
        }
    }

    private ResultStatus handlePurgeArtifacts(List<Uuid> uuids) {
        ResultStatus resultStatus = new ResultStatus();
        // Each uuid is purged separately. A caught failure is stored as a FailInfo with only its
        // message, and the loop continues.
        for (Uuid uuid : uuids) {
            try {
                handlePurgeArtifact(uuid);
                resultStatus.getOkIds().add(uuid);
            } catch (SdmException re) {
                resultStatus.getFailInfos().add(new FailInfo(uuid, null, null, re.getMessage()));

            } catch (RepositoryException re) {
                resultStatus.getFailInfos().add(new FailInfo(uuid, null, null, re.getMessage()));

            }
        }
        return resultStatus;
    }

    private void handlePurgeArtifact(ArtifactBase artifact) {
        // Reloads by the caller's uuid. The stored copy supplies the local id and the type, while
        // the access check uses the caller's owner and object.
        ArtifactBase storeArtifact = artifactDao.get(artifact.get_uuid(), ArtifactPartSelector.NO_RELATIONS, null,
                null, null, null);

        if (storeArtifact != null
                && (storeArtifact == null || isArtifactTypeInRegistry(storeArtifact.get_artifactSdmName()))) {

            Long localId = SdmGoofer.getLocalId(storeArtifact);
            // access control
            repositoryServiceAcl.checkAccess(localId, artifact.get_uuid(), artifact.get_owner(), artifact,
                    new Action[]{Action.WRITE,});

            categoryHandler.onArtifactSave(storeArtifact);
            repositoryServiceWrite.purgeArtifact(artifact.get_uuid(), storeArtifact);
            repositoryServiceAcl.purgeAcl(Arrays.asList(localId));
        } else {
            // access control
            L10n msg = new L10nRepository("missing_artifact").arg(artifact.get_uuid().toString());
            // A missing or obsolete artifact raises missing_artifact here, where the uuid variant
            // raises artifact_does_not_exist.
            throw new AccessControlException(msg, new FailInfo(artifact.get_uuid(), artifact, null, null));
        }
    }

    /**
     * Uploads the artifact and checks write access to the result; returns null if nothing was uploaded.
     */
    public <T extends ArtifactBase> T uploadArtifact(T artifact) {

        // The type is validated before the read service is asked to upload.
        if (!isArtifactTypeInRegistry(artifact.get_artifactSdmName())) {
            L10n msg = new L10nRepository("invalid_artifact_type").arg(artifact.get_artifactSdmName());
            throw new RepositoryException(msg);
        }

        T ret = repositoryServiceRead.uploadArtifact(artifact);
        if (ret == null) {
            // A null upload result returns null with no access check.
            return null;
        }
        // test whether upload command is allowed 
        repositoryServiceAcl.checkAccess(SdmGoofer.getLocalId(ret), ret.get_uuid(), ret.get_owner(), ret, new Action[] {Action.WRITE});
        
        // The WRITE check runs on the uploaded result after the upload. AccessControlException is
        // unchecked here, since it is thrown elsewhere in this class without a throws clause, so a
        // denial leaves the method as an exception and, by Spring's default rule, rolls back the
        // class-level transaction.
        return ret;
    }
    
    public String getArtifactSdmName(Uuid uuid){
        String sdmName =this.artifactDao.getArtifactSdmName(uuid);
        // Returns null both for an unknown uuid and for a stored type that is no longer
        // registered, because the registry check is false for a null name.
        if (!isArtifactTypeInRegistry(sdmName)) {
            return null; 
        }
        return sdmName;  
    }

    public List<String> getArtifactSdmNames(List<Uuid> uuids){
        // Returns names parallel to uuids, resolved in DAO batches of MAX_ARTIFACT_IN_FIND. For
        // example 1800 uuids take two calls of 900 and 901 take 900 and 1, while an empty list
        // makes no call and returns an empty list. Unlike getArtifactSdmName, names are not
        // checked against the registry, and a uuid with no stored type gets null.
        List<String> sdmNames = new ArrayList<String>();
        // serve some groups of uuids
        Map<Uuid,String> partialMap = new HashMap<Uuid,String>();
        List<Uuid> partialUuids = new ArrayList<Uuid>();

        for (int i = 0; i< uuids.size(); i ++ ){
            Uuid uuid = uuids.get(i);
            partialUuids.add(uuid);
            if (partialUuids.size() >= MAX_ARTIFACT_IN_FIND || i == uuids.size() - 1) {
                partialMap = artifactDao.uuidsToSdmNames(partialUuids);
                for (Uuid u : partialUuids) {
                    String sdmName = partialMap.get(u);
                    sdmNames.add(sdmName);
                }
                // The batch's map has already been read into sdmNames, so the list can be cleared
                // and reused for the next batch.
                partialUuids.clear(); // restart gathering uuids
            }
        }
        return sdmNames;
    }

    /**
     * Throws AccessControlException if the artifact with the given uuid was not found (is null).
     */
    private void checkArtifactExists(Uuid uuid, ArtifactBase storeArtifact) {
        // Shared by the delete and move paths, so a missing artifact there surfaces as
        // AccessControlException with only the uuid in its FailInfo.
        if (storeArtifact == null) {
            L10n msg = new L10nRepository("artifact_does_not_exist").arg(uuid.toString());
            throw new AccessControlException(msg, new FailInfo(uuid, null, null, null));
        }
    }

    /**
     * Throws AccessControlException , if user has no DomainAdministrator role in origin or destination domain.
     * 
     * @param artifact
     * @param targetDomainId
     */
    private void checkPermissionToMoveDomain(ArtifactBase artifact, String targetDomainId) {
        // Both the target domain and the artifact's current domain must grant DomainAdministrator
        // to the current user. The target is checked first, so the message names whichever domain
        // fails first.
        for (String domainId : Arrays.asList(targetDomainId, artifact.get_domainId())) {
            if (!SecurityContext.current().isInRole("DomainAdministrator", domainId)) {
                L10n msg = new L10nRepository("user_can_not_move_domain").arg(domainId);
                throw new AccessControlException(msg);
            }
        }
    }

    public ArtifactBase moveToDomain(ArtifactBase artifact, String newDomainId) throws RepositoryException {
        // The permission check uses the domain held by the caller's object, and it runs before the
        // stored copy is loaded.
        checkPermissionToMoveDomain(artifact, newDomainId);

        ArtifactBase storeArtifact = artifactDao.get(artifact.get_uuid(), ArtifactPartSelector.NO_RELATIONS, null,
                null, artifact.get_artifactSdmName());
        checkArtifactExists(artifact.get_uuid(), storeArtifact);

        // This variant asks for no owner change.
        ArtifactBase afterUpdate = repositoryServiceWrite.moveToDomain(newDomainId, storeArtifact, null);

        // Copies the revision data and the new domain back into the caller's object. The returned
        // value is the write service's result, not that object.
        ReadonlyPropertiesSetter roProp = SdmGoofer.asReadonlyPropertiesSetter(artifact);
        roProp.set_revision(afterUpdate.get_revision());
        roProp.set_revisionTimestamp(afterUpdate.get_revisionTimestamp());
        roProp.set_changeTimestamp(afterUpdate.get_changeTimestamp());
        roProp.set_domainId(afterUpdate.get_domainId());

        // Runs after the copy, so the owner entry is set for the new domain.
        repositoryServiceAcl.setOwnerAce(artifact.get_uuid(), artifact.get_owner(), artifact.get_domainId());

        return afterUpdate;
    }

    /**
     * {@inheritDoc}
     */
    public void moveToDomain(Uuid artifactUuid, String newDomainId) throws RepositoryException {
        // Delegates with no lock and no owner change.
        moveToDomain(artifactUuid, null, newDomainId, null);
    }

    /**
     * {@inheritDoc}
     */
    public void moveToDomain(Uuid artifactUuid, OptimisticLock optimisticLock, String newDomainId, String newOwner)
            throws RepositoryException {

        // Here the stored copy is loaded first, so the origin domain for the permission check is
        // the stored one, not a value from the caller.
        ArtifactBase storeArtifact = artifactDao.get(artifactUuid, ArtifactPartSelector.NO_RELATIONS, null, null,
                null);
        checkArtifactExists(artifactUuid, storeArtifact);

        checkPermissionToMoveDomain(storeArtifact, newDomainId);

        // The caller's lock value replaces the stored change timestamp before the write.
        if (storeArtifact != null && optimisticLock != null) {
            ((ArtifactBaseImpl) storeArtifact).set_changeTimestamp(optimisticLock.getValue());
        }

        repositoryServiceWrite.moveToDomain(newDomainId, storeArtifact, newOwner);
        // The owner entry is set with a null owner and the new domain.
        repositoryServiceAcl.setOwnerAce(artifactUuid, null, newDomainId);
    }

    /**
     * {@inheritDoc}
     */
    public ResultStatus moveToDomain(List<Uuid> artifactUuids, List<OptimisticLock> optimisticLocks,
            String newDomainId, String newOwner) throws RepositoryException {
        // Each uuid is moved on its own. Failures are collected as FailInfos with the exception
        // and its localized message, and the loop continues.
        ResultStatus rs = new ResultStatus();

        // cycle by artifact ids
        for (int i = 0; i < artifactUuids.size(); i++) {
            Uuid uuid = artifactUuids.get(i);
            try {
                ArtifactBase storeArtifact = artifactDao.get(uuid, ArtifactPartSelector.NO_RELATIONS, null, null,
                        null);
                // A null lock list or a null entry leaves the stored timestamp as loaded;
                // otherwise locks are matched to uuids by index. The lock is applied before the
                // existence check, guarded by the null test.
                if (storeArtifact != null && optimisticLocks != null && optimisticLocks.get(i) != null) {
                    ((ArtifactBaseImpl) storeArtifact).set_changeTimestamp(optimisticLocks.get(i).getValue());
                }

                checkArtifactExists(uuid, storeArtifact);
                checkPermissionToMoveDomain(storeArtifact, newDomainId);
                repositoryServiceWrite.moveToDomain(newDomainId, storeArtifact, newOwner);
                repositoryServiceAcl.setOwnerAce(storeArtifact.get_uuid(), null, newDomainId);
                rs.getOkIds().add(uuid);
            } catch (SdmException re) {
                rs.getFailInfos().add(new FailInfo(uuid, null, re, re.getLocalizedMessage()));
            } catch (RepositoryException re) {
                rs.getFailInfos().add(new FailInfo(uuid, null, re, re.getLocalizedMessage()));
            }
        }
        return rs;
    }

    // -----------------------------------miscellaneous-------------------------

    public void notNullMembers(List<?> list) {
        // Stops at the first null element with the IllegalArgumentException from Validate.notNull;
        // an empty list passes.
        for(Object o : list) {
            Validate.notNull(o);
        }
    }
    
    // -------------------------------- revisionLess artifacts
    
    private UpdateCommand revisionLessModification(final UpdateCommand uc) {
        // Changes and returns the same command. RevisionLess types always update in place, while
        // other types keep whatever flag the caller set.
        if (keepRevision(uc.getArtifact().getArtifactDescriptor())) {
            uc.setUpdateInPlace(true);
        }
        return uc;
    }
    
    /**
     * Test whether the artifact belongs to the revisionless artifacts
     * @param artifactDescriptor
     * @return true if the artifact is of revisionless kind
     */
    private boolean keepRevision(ArtifactDescriptor artifactDescriptor) {
        // Only the exact string true for the annotation sdm.artifact.RevisionLess counts. A
        // missing annotation, TRUE or any other value returns false.
        Map<String,String> annotations = artifactDescriptor.getAnnotations();
        String revisionLess = annotations.get("sdm.artifact.RevisionLess");

        if (revisionLess != null) {
            if (revisionLess.equals("true"))
                return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.hp.systinet.repository.RepositoryService#redirectRelations(Uuid, Uuid)
     */
    public void redirectRelations(Uuid fromUuid, Uuid toUuid) {
        // Handed to the write service with no registry or access check in this method.
        repositoryServiceWrite.redirectRelations(fromUuid, toUuid);
    }
 

    /* (non-Javadoc)
     * @see com.hp.systinet.repository.RepositoryService#isShared(Uuid)
     */
    public boolean isShared(Uuid uuid) {
        return repositoryServiceAcl.isShared(uuid);
    }

    
    /* (non-Javadoc)
     * @see com.hp.systinet.repository.RepositoryService#share(Uuid)
     */
    public void share(Uuid uuid) {
        repositoryServiceAcl.share(uuid);
    }

   
    /* (non-Javadoc)
     * @see com.hp.systinet.repository.RepositoryService#unshare(Uuid)
     */
    public void unshare(Uuid uuid) {
        repositoryServiceAcl.unshare(uuid);
    }
    
    
    /**
     * Shared by every empty bulk request, so callers all receive the same instance. Its lists can
     * be changed through getOkIds and getFailInfos, so callers must not modify them.
     */
    private final static ResultStatus emptyResultStatus = new ResultStatus(new ArrayList<Uuid>(), new ArrayList<FailInfo>());

    /**
     * Injected by spring.
     * 
     * @param artifactDao artifact data access object
     */
    @Required
    public void setArtifactDao(final ArtifactDao artifactDao) {
        // Marked @Required for Spring's required-property check. The DAO serves every load of a
        // stored copy in this class.
        this.artifactDao = artifactDao;
    }
    
    public void setRepositoryServiceRead(RepositoryServiceRead repositoryServiceRead) {
        this.repositoryServiceRead = repositoryServiceRead;
    }

    public void setRepositoryServiceAcl(RepositoryServiceAcl repositoryServiceAcl) {
        this.repositoryServiceAcl = repositoryServiceAcl;
    }

    public void setRepositoryServiceWrite(RepositoryServiceWrite repositoryServiceWrite) {
        this.repositoryServiceWrite = repositoryServiceWrite;
    }

    /**
     * The category hook is called on the create, update and purge paths, so it must be set before
     * any of them run.
     */
    public void setCategoryHandler(CategoryPropertyCompletionHandler categoryHandler) {
        this.categoryHandler = categoryHandler;
    }

    /**
     * Must be set before any registry check, since isArtifactTypeInRegistry dereferences it for
     * every non-null type name.
     */
    public void setArtifactRegistry(final ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    
    public RepositoryCallContext getRepositoryCallContext() {
        return repositoryCallContext;
    }


    public void setRepositoryCallContext(RepositoryCallContext repositoryCallContext) {
        this.repositoryCallContext = repositoryCallContext;
    }


    public void setArtifactFactory(ArtifactFactory artifactFactory)
    {
        this.artifactFactory=artifactFactory;
    }
    

}
