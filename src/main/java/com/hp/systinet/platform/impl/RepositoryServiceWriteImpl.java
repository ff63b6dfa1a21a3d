/*
 * Performs the repository's write operations: preparing new artifacts, creating and updating them,
 * deleting, undeleting, purging and moving them to another domain. Create and update follow the
 * same pipeline. Each one validates property contents when that is switched on and fills required
 * defaults. It then writes the head row through artifactDao and stores relations through
 * relationHandler. Next it copies or moves a revision into history, refreshes category extensions,
 * stores any attachment data, and pushes searchable properties to propertiesService. Delete,
 * undelete and domain moves are built as UpdateCommands and run through updateArtifact. Attachment
 * data is read twice, once for its checksum and once for storage, so its stream must be a
 * CachedCRC32InputStream that is reset between reads.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.persistence.io.CachedCRC32InputStream;
import com.hp.systinet.platform.RepositoryServiceRead;
import com.hp.systinet.platform.RepositoryServiceWrite;
import com.hp.systinet.platform.domain.Collection;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.dao.basic.CollectionDao;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.platform.persistence.l10n.L10nRepositoryPersistence;
import com.hp.systinet.platform.sdm.ReadonlyPropertiesSetter;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.acl.DefaultOwnerIfc;
import com.hp.systinet.repository.command.DeleteCommand;
import com.hp.systinet.repository.command.UndeleteCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.exceptions.OptimisticLockFailedException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.exceptions.UnknownArtifactOwner;
import com.hp.systinet.repository.properties.PropertiesService;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.ArtifactTool;
import com.hp.systinet.repository.sdm.CollectionNamingStrategy;
import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.exceptions.InvalidPropertyContentException;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValidator;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.structures.FailInfo;
import com.hp.systinet.repository.structures.RepositoryCallContext;
import com.hp.systinet.security.auth.SecurityContext;
import com.systinet.platform.sdm.SdmReflection;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hp.systinet.localization.L10n;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * This class handles all write operations in the Repository.
 */

public class RepositoryServiceWriteImpl implements RepositoryServiceWrite {

    /**
     * Persists head rows, history revisions, attachment data and extensions; every public write
     * method here ends with its clearActionQueue().
     */
    private ArtifactDao artifactDao;

    private CollectionDao collectionDao;

    /**
     * Stores, updates, redirects and removes relations, and reports which other artifacts were
     * affected so their extensions can be recalculated.
     */
    private RelationHandlerIface relationHandler;

    /**
     * Called before the duplicate check in createArtifact and again inside createExtensions, so
     * category properties are completed before each extension update.
     */
    private CategoryPropertyCompletionHandler categoryHandler;

    private CollectionNamingStrategy collectionNamingStrategy;

    private ArtifactTool artifactTool;

    private ArtifactRegistry artifactRegistry;

    /**
     * Used only to compute the checksum of attachment data in createArtifact and updateArtifact.
     */
    private RepositoryServiceRead repositoryServiceRead;

    private SdmReflection sdmReflection;

    private PropertiesService propertiesService;

    private ValuesFactory valuesFactory;

    private String modelId;

    /**
     * Boxed flag; null counts as off, because validatePropertyConsistency tests it with
     * Boolean.TRUE.equals.
     */
    private Boolean validatePropertyTypes;

    private RepositoryCallContext repositoryCallContext;

    @Autowired
    private DefaultOwnerIfc defOwnerMgr;

    /**
     * Delegates with changeCreatetimestamp set to true, so the revision timestamp is always set to
     * the current time.
     */
    public <T extends ArtifactBase> T createArtifact(T artifact, ArtifactData data) {
        return this.createArtifact(artifact, data, true);
    }

    /**
     * Delegates with changeCreatetimestamp set to true; the timestamp still changes only when the
     * command is not an in-place update.
     */
    public ArtifactBase updateArtifact(UpdateCommand command, ArtifactBase storedArtifact) {
        return this.updateArtifact(command, storedArtifact, true);
    }

    /**
     * Expects the artifact to have been through prepareArtifact, which sets the uuid, owner,
     * revision 1, path and collection. Validation and default handling run before anything is
     * written, so invalid input leaves the store untouched.
     */
    public <T extends ArtifactBase> T createArtifact(T artifact, ArtifactData data, boolean changeCreatetimestamp) {
        // consistency checker
        validatePropertyConsistency(artifact);
        // checkRequired is true, so a required property left empty with no default throws here,
        // before any write.
        handleDefaultValues(artifact, true);

        categoryHandler.onArtifactSave(artifact);
        //internal name are identical to external (whole sdm name)
        if (null != artifactDao.get(artifact.get_uuid(), null, null, null, artifact.get_artifactSdmName())) {
            // Any existing artifact with the same uuid and sdm name makes the create fail, so a
            // create never overwrites.
            throw new RepositoryException(new L10nRepository("artifact_already_exist").arg(artifact.get_uuid()));
        }

        // The setter view gives write access to system properties such as the revision timestamp
        // and the last data revision.
        ReadonlyPropertiesSetter rwArtifact = SdmGoofer.asReadonlyPropertiesSetter( artifact);

        // When false, the revision timestamp the artifact already carries is kept.
        if (changeCreatetimestamp)
            rwArtifact.set_revisionTimestamp(new Date());

        // Only attachment artifacts carry a checksum, data length and data revision; other types
        // skip this block even if data is passed.
        if (artifact instanceof DataAttachmentPropertiesGroup) {
            DataAttachmentPropertiesGroup datart = (DataAttachmentPropertiesGroup) artifact;
            if (data != null) {
                // Computing the checksum reads the stream, so it is reset right away; the later
                // updateData call then reads from the start.
                datart.setChecksum(repositoryServiceRead.getChecksum(data));
                resetStream(data);
               
                // The first stored data revision is 1, which matches the revision number passed to
                // updateData below.
                rwArtifact.set_lastDataRevision(1);
            } else {
                // Without data the checksum is 0, and getDataLength also yields 0.
                datart.setChecksum(BigInteger.valueOf(0));
            }
            datart.setDataLength(getDataLength(data));
        }

        artifactDao.create(artifact);
        // now we can store relations
        resetStream(data);
        // onSave returns (uuid, sdm name) pairs of other artifacts whose relations now involve
        // this one; their extensions are rebuilt so they reflect the new link.
        List<Pair<Uuid, String>> incomingArtifact = relationHandler.onSave(artifact);
        recalculateExtensions(incomingArtifact);

        //copy to history, including data if there is any
        ArtifactBase historyArtifact = artifactDao.copyToHistory(artifact.get_uuid(), null, data != null, false, null);

        // Runs after the history copy, using the artifact as stored with its relations.
        createExtensions(artifact);
        if (data != null) {
            // Data is stored under revision 1 and the stream is then closed; a failure to close
            // surfaces as RepositoryException.
            artifactDao.updateData(artifact.get_uuid(), data, 1);
            try {
                data.getInputStream().close();
            } catch (IOException e) {
                throw new RepositoryException(e);
            }
        }
        // The history copy is passed so the properties service gets the local ids of both the head
        // and the revision.
        updateProperties(artifact, historyArtifact);
        artifactDao.clearActionQueue(); 
        return artifact;
    }

    /**
     * A null list is a no-op, and pairs whose artifact cannot be loaded for update are skipped.
     * onFetch with ALL_PROPERTIES loads every relation first, so createExtensions works on a
     * complete artifact.
     */
    private void recalculateExtensions(List<Pair<Uuid, String>> incomingArtifacts) {
        if(incomingArtifacts!=null) {
            for (Pair<Uuid, String> pair : incomingArtifacts) {
                ArtifactBase artifact = artifactDao.getArtifactForUpdate(pair.getFirst(), pair.getSecond());
                if(artifact!=null) {
                    relationHandler.onFetch(artifact, ArtifactPartSelector.ALL_PROPERTIES);
                    createExtensions(artifact);
                }
            }
        }
    }

    /**
     * Relations pointing at fromUuid are moved to toUuid, and every artifact reported by the
     * handler gets its extensions rebuilt.
     */
    public void redirectRelations(Uuid fromUuid, Uuid toUuid) {
        List<Pair<Uuid, String>> incomingArtifacts = relationHandler.onRedirect(fromUuid, toUuid);
        recalculateExtensions(incomingArtifacts);
    }

    /**
     * callStoreArtifact may be null; when it is given, it receives the relation values produced by
     * this update. The artifact inside the command is what gets written, and the copy loaded for
     * update serves as the base revision.
     */
    public ArtifactBase updateArtifact(UpdateCommand command, ArtifactBase callStoreArtifact, boolean changeCreatetimestamp) {
        //consistency checker
        validatePropertyConsistency(command.getArtifact());
        ArtifactBase artifact = command.getArtifact();
        handleDefaultValues(artifact, true);
        // The loaded copy supplies the current revision number and is handed to update,
        // copyToHistory and onUpdate as the previous state.
        ArtifactBase internalStoreArtifact = artifactDao.getArtifactForUpdate(artifact.get_uuid(), artifact.get_artifactSdmName());

        ReadonlyPropertiesSetter rwArtifact = SdmGoofer.asReadonlyPropertiesSetter( artifact);

        // An in-place update keeps the revision number, timestamp and creator. Otherwise the
        // revision is the stored one plus 1, so stored revision 4 becomes 5.
        if (!command.isUpdateInPlace()) {
            rwArtifact.set_revision(internalStoreArtifact.get_revision().intValue() + 1);
            if (changeCreatetimestamp)
                rwArtifact.set_revisionTimestamp(new Date());
            setRevisionCreator(artifact);
        }
        // Data can be replaced only on attachment artifacts; any other type is rejected before
        // writing.
        if (command.isUpdateData()) {
            if (!(artifact instanceof DataAttachmentPropertiesGroup)) {
                throw new RepositoryException(new L10nRepository("artifact_is_not_DataAttachment").arg(artifact.get_artifactSdmName()));
            }

            // The stream is read for the checksum and then reset, so updateData can later read it
            // again; a null checksum is stored as 0.
            BigInteger bi = repositoryServiceRead.getChecksum(command.getArtifactData());
            resetStream(command.getArtifactData());
            DataAttachmentPropertiesGroup datart = (DataAttachmentPropertiesGroup) artifact;
            datart.setDataLength(getDataLength(command.getArtifactData()));

            if (bi != null) {
                datart.setChecksum(bi);
            } else {
                datart.setChecksum(BigInteger.valueOf(0));
            }
            // Null data with updateData set means the attachment is removed: the data revision
            // drops to 0 and the content type is cleared.
            if (command.getArtifactData() == null) {
                rwArtifact.set_lastDataRevision(0);
                datart.setContentType(null);
            } else {
                datart.setContentType(command.getArtifactData().getContentType());
            }
        }

        // A result of 0 rows means the stored row changed after it was loaded, so the update is
        // rejected as an optimistic lock failure. The FailInfo carries the uuid and the rejected
        // artifact. The last argument tells the DAO whether the data is being removed.
        int count = artifactDao.update(artifact, internalStoreArtifact, command.getArtifactPartSelector(), command.isUpdateData(), command.isUpdateInPlace(), command.getArtifactData() == null);
        if (count == 0) {
            L10n optimisticLockErrorMessage = new L10nRepositoryPersistence("artifact_was_not_saved_it_changed_from_last_get").arg(artifact.get_uuid());
            throw new OptimisticLockFailedException(optimisticLockErrorMessage, new FailInfo(artifact.get_uuid(), artifact, null, optimisticLockErrorMessage.toString()));
        }
        ArtifactBase historyArtifact;
        // A new revision copies the previous state into history, while an in-place update moves
        // the existing revision there.
        if (!command.isUpdateInPlace()) {
            historyArtifact = artifactDao.copyToHistory(artifact.get_uuid(), internalStoreArtifact, command.isUpdateData(), false, null);
        } else {
            historyArtifact = artifactDao.moveToHistory(artifact.get_uuid());
        }

        List<PropertyValue> relations = relationHandler.onUpdate(artifact, internalStoreArtifact, command);
        //fill the updated relations into the caller's stored artifact
        if(callStoreArtifact != null) {
            for (PropertyValue pv : relations) {
                // A single Relation is stored under its own name. For a multiple value the name is
                // taken from its first element, and null or empty values are skipped.
                if (pv instanceof Relation) {
                    callStoreArtifact.setProperty(((Relation) pv).getName(), pv);
                } else if(pv != null && ((MultiplePropertyValue) pv).getValues().size() > 0) { 
                    String propertyName = ((Relation) ((MultiplePropertyValue) pv).getValues().get(0)).getName();
                    callStoreArtifact.setProperty(propertyName, pv);
                }
            }
        }

        if (command.isUpdateData()) {
            // The data is stored under the artifact's revision number, which is the incremented
            // one unless the update is in place.
            artifactDao.updateData(artifact.get_uuid(), command.getArtifactData(), artifact.get_revision());
        }

        // Extensions are rebuilt from the copy loaded for update, not from the command's artifact.
        createExtensions(internalStoreArtifact);

        // ToDo: is it necessary here? if data are updated ???
        if (command.isUpdateData() && command.getArtifactData() != null) {
            try {
                command.getArtifactData().getInputStream().close();
            } catch (IOException e) {
                throw new RepositoryException(e);
            }
        }
        // Properties are pushed after history is written, so the revision's local id is available.
        updateProperties(artifact, historyArtifact);
        artifactDao.clearActionQueue();
        return artifact;

    }

    /**
     * Builds the payload for propertiesService. Relationships, system properties, "description",
     * Category, CategoryBag and IdentifierBag types are all excluded. types collects the type
     * class name with its first letter lowercased, so StringProperty becomes "stringProperty".
     * values holds only initialized properties, each passed through trimLongProperty.
     * Uninitialized properties still contribute their type.
     */
    private void updateProperties(ArtifactBase headArtifact, ArtifactBase revArtifact) {
        Map<String, PropertyValue> values = new HashMap<String, PropertyValue>();
        Set<String> types = new HashSet<String>();
        for (PropertyDescriptor pd : headArtifact.getArtifactDescriptor().enumerateProperties()) {

            String propertyName = pd.getSdmName();
            if (!(pd.isRelationship()) 
                    && !(pd.isSystemProperty()) 
                    && !(pd.getSdmName().equals("description")) 
                    && !(pd.newSingleValue() instanceof Category)
                    && !(pd.newSingleValue() instanceof CategoryBag)
                    && !(pd.newSingleValue() instanceof IdentifierBag)
                    ) {
                String className = pd.getPropertyTypeDescriptor().getPropertyTypeClass().getSimpleName();
                types.add(className.substring(0, 1).toLowerCase() + className.substring(1));
                if(headArtifact.isPropertyInitialized(propertyName)) {
                    PropertyValue propertyValue = headArtifact.getProperty(propertyName);
                    propertyValue = artifactDao.trimLongProperty(pd, propertyValue);
                    values.put(propertyName, propertyValue);
                }
            }
        }
        propertiesService.update(values, types, SdmGoofer.getLocalId(headArtifact), SdmGoofer.getLocalId(revArtifact));
    }

    /**
     * Deletion is a flag change written through updateArtifact; the row stays and relations are
     * handled afterwards.
     */
    public ArtifactBase deleteArtifact(DeleteCommand deleteCommand, ArtifactBase storeArtifact) {
        return deleteArtifact(deleteCommand.getUuid(), storeArtifact, true, deleteCommand.isUpdateInPlace());

    }

    /**
     * Shares the delete path with deleted set to false.
     */
    public ArtifactBase undeleteArtifact(UndeleteCommand undeleteCommand, ArtifactBase storeArtifact) {
        return deleteArtifact(undeleteCommand.getUuid(), storeArtifact, false, undeleteCommand.isUpdateInPlace());
    }

    /**
     * For an undelete, inverse relation cardinality is checked first, so a violation throws before
     * the flag is changed. keepRevision becomes the command's in-place setting.
     */
    private ArtifactBase deleteArtifact(Uuid uuid, ArtifactBase storeArtifact, boolean deleted, boolean keepRevision) {
        if (!deleted) {
            relationHandler.checkCardinalityOfInversionRelations(uuid);
        }

        SdmGoofer.asReadonlyPropertiesSetter( storeArtifact)
                .set_deleted(deleted);
        
        // The stored artifact is written back with only the deleted flag changed, so the update
        // carries its current values.
        UpdateCommand uc = new UpdateCommand(storeArtifact);
        uc.setUpdateInPlace(keepRevision);

        //update artifact
        ArtifactBase ab = updateArtifact(uc, null, true);

        //call relation handler
        if (deleted) {
            // Relation handling runs only after the update succeeded, so a lock failure leaves
            // relations untouched.
            relationHandler.onDelete(Arrays.asList(uuid));
        } else {
            relationHandler.onUndelete(Arrays.asList(uuid));
        }

        return ab;
    }

    /**
     * Removes the artifact outright, unlike deleteArtifact. Relations go first, then stored
     * properties, then the rows. storeArtifact only supplies the descriptor for the DAO delete.
     */
    public void purgeArtifact(Uuid uuid, ArtifactBase storeArtifact) {
        //call relation handler
        relationHandler.onPurge(Arrays.asList(uuid));
        //delete properties
        propertiesService.purge(uuid);

        //delete artifact
        artifactDao.delete(Arrays.asList(uuid), storeArtifact.getArtifactDescriptor());
        artifactDao.clearActionQueue();
    }

    /**
     * Fills system and REST properties before createArtifact, using the current SecurityContext.
     * Throws UnknownArtifactOwner when the context has no name. The artifact must be an
     * ArtifactBaseImpl and an AbstractArtifactBase, because of the casts below.
     */
    public void prepareArtifact(ArtifactBase artifact, ArtifactData artifactData, boolean changeCreatetimestamp) throws UnknownArtifactOwner {
        Uuid uuid = null;
        // Uninitialized properties are explicitly set to null and incoming relationships are
        // cleared, so a new artifact never starts with incoming links.
        for (PropertyDescriptor pd : artifact.getArtifactDescriptor().enumerateProperties()) {
            //clear uninitialized properties
            if (!artifact.isPropertyInitialized(pd.getPropertyName())) {
                ((ArtifactBaseImpl) artifact).setSystemProperty(pd.getPropertyName(), null);
            }
            //clear incoming relationships
            if (pd.isRelationship()) {
                if (pd.isIncomingRelationship()) {
                    ((ArtifactBaseImpl) artifact).setSystemProperty(pd.getPropertyName(), null);
                }
            }

        }

        // create artifact uuid if null
        if (artifact.get_uuid() == null) {
            // A caller-supplied uuid is kept; a new one is generated only when none is set.
            uuid = valuesFactory.newUuid();
            artifact.set_uuid(uuid);
        } else {
            uuid = artifact.get_uuid();
        }

        SecurityContext securityContext = SecurityContext.current();
        ReadonlyPropertiesSetter roProp =  SdmGoofer.asReadonlyPropertiesSetter(artifact);
        //set working domain
        String workingDomain = artifact.get_domainId();
        // An explicitly set domain is kept. Otherwise the working domain from the security context
        // is used, falling back to "defaultDomain" when that is null.
        if (!artifact.isPropertyInitialized("_domainId") || artifact.get_domainId() == null) {
            workingDomain = securityContext.getWorkingDomainId();
            if (workingDomain == null) {
                workingDomain = "defaultDomain";//TODO temporary domain
            }
            roProp.set_domainId(workingDomain);
        }
        // domain f.e. top level domain, this is srt of meta data how is represented in virtual diagram TODO complete properties, substitute annotations with properties
        Map<String, String> annotations = artifact.getArtifactDescriptor().getAnnotations();
        // When the descriptor annotation is "true", the domain is forced to "topLevelDomain",
        // overriding even an explicitly set domain.
        String topLevelDomain = annotations.get("sdm.artifact.topLevelDomain");
        if (topLevelDomain != null && topLevelDomain.equals("true"))
            roProp.set_domainId("topLevelDomain");
        
        // The current user becomes both the owner and the revision creator; a missing name aborts
        // preparation.
        String owner = securityContext.getName();
        if (owner == null)
            throw new UnknownArtifactOwner(new L10nRepository("cannot_create_artifact_unknown_owner_ann"));

        roProp.set_owner(owner);
        roProp.set_revisionCreator(securityContext.getName());
        
        // New artifacts start undeleted at revision 1; updateArtifact increments from here.
        roProp.set_deleted(false);
       
        roProp.set_revision( 1 );

        if (changeCreatetimestamp)
            roProp.set_revisionTimestamp(new Date());
        // Copies the revision timestamp, which is the fresh one when changeCreatetimestamp is true
        // and the caller's otherwise.
        roProp.set_changeTimestamp(artifact.get_revisionTimestamp());

        // The REST path is "/" + collection + "/" + restName, so collection "c" with rest name "r"
        // gives "/c/r". A missing rest name falls back to the uuid string.
        String collectionName = collectionNamingStrategy.getCollectionName(artifact.get_artifactSdmName());
        ArtifactTool.RestProperties restProperties = artifactTool.asRestProperties(artifact);
        String restName = restProperties.get_restName();
        //TODO check of existence of restName
        if (restName == null) {
            restName = artifact.get_uuid().toString();
            restProperties.set_restName(restName);
        }
        String artifactPath = "/" + collectionName + "/" + restName;
        restProperties.set_path(artifactPath);

        // The collection must already exist under the name the strategy derives; no collection is
        // created here.
        Collection collection = collectionDao.getCollectionByName(collectionName);
        if (collection == null) {
            throw new RepositoryException(new L10nRepository("missing_collection").arg(artifact.get_artifactSdmName()));
        }
        // Setting the data revision to 0 marks no data yet; createArtifact raises it to 1 when
        // data is supplied.
        restProperties.set_inCollection(collection.getId());
        ((AbstractArtifactBase) artifact).set_lastDataRevision(0);
        // Passing data for a non-attachment type is rejected. Otherwise only the content type is
        // copied here, and the data itself is stored by createArtifact.
        if (artifactData != null) {
            if (!(artifact instanceof DataAttachmentPropertiesGroup)) {
                throw new RepositoryException(new L10nRepository("artifact_is_not_DataAttachment").arg(artifact.get_artifactSdmName()));
            }
            ((DataAttachmentPropertiesGroup) artifact).setContentType(artifactData.getContentType());
        }
        // Clears the DAO's action queue, as the other public write methods here do when they
        // finish.
        artifactDao.clearActionQueue();
    }

    /**
     * Looks only at required properties that are initialized, with descriptors taken from the
     * registry by sdm name. An empty value is replaced by the descriptor default. When no default
     * exists, checkRequired decides between throwing default_value_not_set and leaving the value
     * empty.
     */
    public void handleDefaultValues(ArtifactBase artifact, boolean checkRequired) {
        List<PropertyDescriptor> properties = artifactRegistry.getArtifactDescriptor(artifact.get_artifactSdmName()).enumerateProperties();
        for (PropertyDescriptor propertyDescriptor : properties) {
            if (propertyDescriptor.getPropertyCardinality().isRequired() && artifact.isPropertyInitialized(propertyDescriptor.getPropertyName())) {
                PropertyValue value = artifact.getProperty(propertyDescriptor.getPropertyName());
                if (!propertyDescriptor.getPropertyCardinality().isMultiple()) {
                    // For single values, both null and an empty StringProperty count as empty; the
                    // default is cast to SinglePropertyValue.
                    if ((value == null || (value instanceof StringProperty && value.equals(new StringProperty(""))))) {
                        SinglePropertyValue defaultValue = (SinglePropertyValue) propertyDescriptor.getDefaultValue();
                        if(defaultValue != null) {
                            artifact.setProperty(propertyDescriptor.getPropertyName(), defaultValue);
                        }
                        else {
                            if (checkRequired) {
                                throw new RepositoryException(new L10nRepository("default_value_not_set").arg(propertyDescriptor.getPropertyName()).arg(artifact.get_artifactSdmName()));
                            }
                        }
                    }
                } else {
                    // For multiple values, null or an empty value list counts as empty, and
                    // getDefaultMultipleValue supplies the replacement.
                    if ((value == null || ((MultiplePropertyValue) value).getValues().isEmpty())) {
                        MultiplePropertyValue defaultValue = (MultiplePropertyValue) propertyDescriptor.getDefaultMultipleValue();
                        if(defaultValue != null) {                        
                            artifact.setProperty(propertyDescriptor.getPropertyName(), defaultValue);
                        }
                        else {
                            if (checkRequired) {
                                throw new RepositoryException(new L10nRepository("default_value_not_set").arg(propertyDescriptor.getPropertyName()).arg(artifact.get_artifactSdmName()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Category completion must run before updateExtensions so the extensions see completed
     * categories.
     */
    private void createExtensions(ArtifactBase artifact) {
        categoryHandler.onArtifactSave(artifact);
        artifactDao.updateExtensions(artifact);
    }

    /**
     * Takes the revision creator from the current security context; used only when a new revision
     * is created.
     */
    private void setRevisionCreator(ArtifactBase artifact) {
        ReadonlyPropertiesSetter roProp = SdmGoofer.asReadonlyPropertiesSetter(artifact );
        String currentUser = SecurityContext.current().getName();
        roProp.set_revisionCreator(currentUser);
    }

    /**
     * A null argument is a no-op. The stream must be a CachedCRC32InputStream, otherwise the cast
     * fails, and an IOException from reset is wrapped in RepositoryException.
     */
    private void resetStream(ArtifactData data) {
        if (data != null) {
            try {
                ((CachedCRC32InputStream) (data.getInputStream())).reset();
            } catch (IOException e) {
                throw new RepositoryException(e);
            }
        }
    }

    /**
     * Returns 0 for null data; otherwise the stream's length is narrowed from long to int.
     */
    private Integer getDataLength(ArtifactData data) {
        long length = 0;
        if (data != null) {
            length = ((CachedCRC32InputStream) data.getInputStream()).getLength();
        }
        return new Integer((int) length);
    }

    /**
     * Changes the domain, and the owner only when newOwner is non-null, on the stored artifact. It
     * then writes it through updateArtifact with a fresh UpdateCommand and no caller copy.
     */
    public ArtifactBase moveToDomain(String newDomainId, ArtifactBase storeArtifact, String newOwner) {

        SdmGoofer.asReadonlyPropertiesSetter( storeArtifact)
          .set_domainId(newDomainId);

        UpdateCommand uc = new UpdateCommand(storeArtifact);
        if (newOwner != null)
            SdmGoofer.asReadonlyPropertiesSetter(storeArtifact).set_owner(newOwner);

        //update artifact
        return updateArtifact(uc, null, true);

    }

    /**
     * Runs only when validatePropertyTypes is TRUE. Each initialized non-null value that
     * implements PropertyValidator is validated, element by element for multiple values. Failures
     * are merged into the first exception, so one throw reports every invalid value; two bad
     * properties yield the first exception with the second merged in.
     */
    private void validatePropertyConsistency(ArtifactBase artifact) {
        if (Boolean.TRUE.equals(validatePropertyTypes)) {
            InvalidPropertyContentException retException = null;
            for (PropertyDescriptor pd : artifact.getArtifactDescriptor().enumerateProperties()) {
                String propertyName = pd.getSdmName();
                if (artifact.isPropertyInitialized(propertyName)) {
                    PropertyValue propertyValue = artifact.getProperty(pd.getSdmName());
                    if (propertyValue!=null) {
                        List<SinglePropertyValue> properties;
                        if (pd.getPropertyCardinality().isMultiple()) {
                            properties = ((MultiplePropertyValue) propertyValue).getValues();
                        } else {
                            properties = Arrays.asList((SinglePropertyValue)propertyValue);
                        }
                        for (SinglePropertyValue spv : properties) {
                            if (spv instanceof PropertyValidator) {
                                try {
                                    ((PropertyValidator) spv).validate(propertyName);
                                } catch (InvalidPropertyContentException ipce) {
                                    if (retException == null) {
                                        retException = ipce;
                                    } else {
                                        retException.merge(ipce);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (retException != null) {
                throw retException;
            }
        }
    }


    @Required
    public void setArtifactDao(ArtifactDao artifactDao) {
        this.artifactDao = artifactDao;
    }

    @Required
    public void setCollectionDao(CollectionDao collectionDao) {
        this.collectionDao = collectionDao;
    }

    @Required
    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    @Required
    public void setValuesFactory(ValuesFactory valuesFactory) {
        this.valuesFactory = valuesFactory;
    }

    @Required
    public void setCollectionNamingStrategy(CollectionNamingStrategy collectionNamingStrategy) {
        this.collectionNamingStrategy = collectionNamingStrategy;
    }

    @Required
    public void setRelationHandler(RelationHandlerIface relationHandler) {
        this.relationHandler = relationHandler;
    }

    @Required
    public void setArtifactTool(ArtifactTool artifactTool) {
        this.artifactTool = artifactTool;
    }

    @Required
    public void setCategoryHandler(CategoryPropertyCompletionHandler categoryHandler) {
        this.categoryHandler = categoryHandler;
    }

    public void setRepositoryServiceRead(RepositoryServiceRead repositoryServiceRead) {
        this.repositoryServiceRead = repositoryServiceRead;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public SdmReflection getSdmReflection() {
        return sdmReflection;
    }

    public void setSdmReflection(SdmReflection sdmReflection) {
        this.sdmReflection = sdmReflection;
    }

    public RepositoryCallContext getRepositoryCallContext() {
        return repositoryCallContext;
    }


    public void setRepositoryCallContext(RepositoryCallContext repositoryCallContext) {
        this.repositoryCallContext = repositoryCallContext;
    }

    /**
     * Used by every create, update and purge.
     */
    public void setPropertiesService(PropertiesService propertiesService) {
        this.propertiesService = propertiesService;
    }

    public Boolean getValidatePropertyTypes() {
        return validatePropertyTypes;
    }

    /**
     * Null or FALSE disables validatePropertyConsistency.
     */
    public void setValidatePropertyTypes(Boolean validatePropertyTypes) {
        this.validatePropertyTypes = validatePropertyTypes;
    }

}
