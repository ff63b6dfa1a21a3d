package com.hp.systinet.platform;

import com.hp.systinet.platform.events.impl.EventHandlerCallInfo;
import com.hp.systinet.repository.command.DeleteCommand;
import com.hp.systinet.repository.command.UndeleteCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RaisedEvent;
import com.hp.systinet.repository.exceptions.UnknownArtifactOwner;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;

/**
 * Two kinds of overloads exist here. The two-argument createArtifact and updateArtifact carry
 * RaisedEvent annotations. The overloads taking a recursive flag, together with prepareArtifact
 * and handleDefaultValues, declare no event. Pick the overload with that difference in mind. Per
 * their own docs, both updateArtifact forms require callers to use the returned artifact, not the
 * argument.
 */
public interface RepositoryServiceWrite extends EventHandlerCallInfo {
    /**
     * Creates new artifact in the repository. Sets creation dates to NOW.<br>
     * - artifact data maybe null<br>
     * - creates all implicit ACEs (default user for artifact, current and default user for data)<br>
     * - static fetched properties of created entity are filled so they could be used after this method.<br>
     * <br>
     * The operation ends with error/exception if one of the following occurs<br>
     * - user can't create artifact/data according to ACLs<br>
     * - there is no artifact creator user defined<br>
     * - values of the properties of the artifact are not in accordance with properties descriptors (encoding, length, relations)<br>
     * - emptiness condition of mandatory properties is violated<br>
     * - LevelOfIndirection > 1 for writable synchronizing property<br>
     * - path property setting while name property is not set<br>
     * - existence of the artifact with the same name in the same subtree<br>
     * - property category violation (not allowed taxonomy, wrong category domain)<br>
     * - the related entities are not in the repository(for write/update sync (recursive))<br>
     * In case of error (and not inside the transaction) it is possible to do the same operation with<br>
     * recursive flag cleared. Error is to be corrected (if possible) and the operation recursively called.<br>
     *
     * @param artifact metadata of new entity to be created.
     * @param artifactData data of the new artifact (or null)
     * @throws ValidationException if the artifact is invalid
     * @return just created artifact
     */

    @RaisedEvent(type = EventType.CREATE)
    <T extends ArtifactBase> T createArtifact(T artifact, ArtifactData artifactData);

    /**
     * Similarly as createArtifact command modifies artifact and average artifact data according
     * to the command which must be at least of type 'UpdateCommand'. According to the type
     * of the command the behavior is different.<br>
     * <br>
     * Common behavior:<br>
     * - check if this user has 'write' on the artifact (ACLs)<br>
     * - according to update properties of command the corresponding properties of artifact are updated<br>
     * - artifact data are replaced by new data if not null<br>
     * - some error conditions are the same as for createArtifact use<br>
     * <br>
     * WriteUpdateCommand:<br>
     * - 'metadata' will be created (the artifact is new or metadata with given uuid does not exist)<br>
     * -- at least name is mandatory<br>
     * -- 'parent' if exists it must point to the loaded 'metadata' artifact<br>
     * -- uses supportedSourceFormatType OR artifactMetaData/contentType for data<br>
     * -- if update for given property is true, then use value found in artifact to set <br>
     * the property value (by default include others than fetched/writable/sync props)<br>
     * - if user does not have 'write' permission then fail<br>
     * <br>
     * CreateCommand:<br>
     * - error occurs if the metadata of artifact already exists<br>
     * - the same as for writeUpdate (in save conditions)<br>
     * ReadUpdateCommand:<br>
     * - error occurs when artifact/data does not exist in the repository<br>
     * - check for proper 'read' permission granted<br>
     * - checks the new metadata for proper features/file protocol<br>
     * - if user ownership applies on the updated artifact it fails<br>
     * - the same metadata values are set to properties (description: what is "same")<br>
     * <br>
     * In case of error (and not inside the transaction) it is possible to do the same operation with<br>
     * recursive flag cleared. Error is to be corrected (if possible) and the operation recursively called.<br>
     *<br>
     * Note: Do not use 'artifact' after this method! (in fact it is used for calculation of next results
     * and is returned as the result of this method)
     * @param updateCommand
     * @param artifact existing artifact found in the repository according to the command
     * @return updated persisted 'artifact'
     */
    @SuppressWarnings({"unchecked"})
    @RaisedEvent(type = EventType.UPDATE)
    ArtifactBase updateArtifact(UpdateCommand updateCommand, ArtifactBase artifact);

   /**
     * Marks some entity and its inferiors as deleted.<br>
     * - Delete is executed only if all (direct and indirect) inferiors of the given entity<br>
     * can be deleted (have 'delete' permission). User has delete permission on entity itself.<br>
     * - Must use DeleteCommands
     * @param deleteCommand
     * @param artifact
     * @return artifact
     */
    @RaisedEvent(type = EventType.DELETE)
    ArtifactBase deleteArtifact(DeleteCommand deleteCommand, ArtifactBase artifact);


    /**
     * Undeletes artifact by removing shadow.deleted flag.
     * @param undeleteCommand object containing undelete command properties
     * @param artifact to be undeleted
     * @return undeleted artifact, artifact without localShadow.deleted flag
     */
    @RaisedEvent(type = EventType.UNDELETE)
    ArtifactBase undeleteArtifact(UndeleteCommand undeleteCommand, ArtifactBase artifact);

    /**
     * Purges the artifact and optionally purges also its inferiors. If DataProperty value pointed by some property
     * of the artifact is not fetched, it is loaded and purged as well.
     * @param dataUuid
     *  */
    @RaisedEvent(type = EventType.PURGE)
    void purgeArtifact(Uuid dataUuid, ArtifactBase artifact);


    /**
     * Raises MOVE_TO_DOMAIN. The new owner is passed together with the target domain, so a domain
     * move and an owner change happen in one call.
     */
    @RaisedEvent(type = EventType.MOVE_TO_DOMAIN)
    ArtifactBase moveToDomain(String newDomainId, ArtifactBase storeArtifact, String newOwner);

    /**
     * Prepares some new artifact stored to variable 'to'(with some artifactData if not null) for creation in the
     * repository according to the MetaData.
     * The 'orgID' property is filled according to the creator user and its organization.
     * @param to
     * @param artifactData
     * @param recursive not apply recursively to inferior entities
     * @throws org.hp.systinet.repository.exceptions.UnknownArtifactOwner
     * if some user or organization is not known in the registry
     */
    void prepareArtifact(ArtifactBase to, ArtifactData artifactData, boolean recursive)
        throws UnknownArtifactOwner;

    /**
     * Creates new artifact in the repository. Sets creation dates to NOW.<br>
     * - artifact data maybe null<br>
     * - creates all implicit ACEs (default user for artifact, current and default user for data)<br>
     * - static fetched properties of created entity are filled so they could be used after this method.<br>
     * <br>
     * The operation ends with error/exception if one of the following occurs<br>
     * - user can't create artifact/data according to ACLs<br>
     * - there is no artifact creator user defined<br>
     * - values of the properties of the artifact are not in accordance with properties descriptors (encoding, length, relations)<br>
     * - emptiness condition of mandatory properties is violated<br>
     * - LevelOfIndirection > 1 for writable synchronizing property<br>
     * - path property setting while name property is not set<br>
     * - existence of the artifact with the same name in the same subtree<br>
     * - property category violation (not allowed taxonomy, wrong category domain)<br>
     * - the related entities are not in the repository(for write/update sync (recursive))<br>
     * In case of error (and not inside the transaction) it is possible to do the same operation with<br>
     * recursive flag cleared. Error is to be corrected (if possible) and the operation recursively called.<br>
     *
     * @param prepared not recursively stored artifact (metadata of new entity) which is to be processed
     * @param artifactData data of the new artifact (possibly null)
     * @param recursive not apply recursively to inferior entities
     * @throws ValidationException if the artifact is invalid
     * note: it creates only copy of the argument, the argument given is not affected
     */
    @SuppressWarnings({"unchecked"})
    <T extends ArtifactBase> T createArtifact(T prepared, ArtifactData artifactData, boolean recursive);

    /**
     * Similarly as createArtifact command modifies artifact and average artifact data according
     * to the command which must be at least of type 'UpdateCommand'. According to the type
     * of the command the behavior is different.<br>
     * <br>
     * Common behavior:<br>
     * - check if this user has 'write' on the artifact (ACLs)<br>
     * - according to update properties of command the corresponding properties of artifact are updated<br>
     * - artifact data are replaced by new data if not null<br>
     * - some error conditions are the same as for createArtifact use<br>
     * <br>
     * WriteUpdateCommand:<br>
     * - 'metadata' will be created (the artifact is new or metadata with given uuid does not exist)<br>
     * -- at least name is mandatory<br>
     * -- 'parent' if exists it must point to the loaded 'metadata' artifact<br>
     * -- uses supportedSourceFormatType OR artifactMetaData/contentType for data<br>
     * -- if update for given property is true, then use value found in artifact to set <br>
     * the property value (by default include others than fetched/writable/sync props)<br>
     * - if user does not have 'write' permission then fail<br>
     * <br>
     * CreateCommand:<br>
     * - error occurs if the metadata of artifact already exists<br>
     * - the same as for writeUpdate (in save conditions)<br>
     * ReadUpdateCommand:<br>
     * - error occurs when artifact/data does not exist in the repository<br>
     * - check for proper 'read' permission granted<br>
     * - checks the new metadata for proper features/file protocol<br>
     * - if user ownership applies on the updated artifact it fails<br>
     * - the same metadata values are set to properties (description: what is "same")<br>
     * <br>
     * In case of error (and not inside the transaction) it is possible to do the same operation with<br>
     * recursive flag cleared. Error is to be corrected (if possible) and the operation recursively called.<br>
     *<br>
     * Note: Do not use 'artifact' after this method (use only the return value artifact)! (in fact it is used for calculation of next results
     * and is returned as the result of this method)
     * @param cmd
     * @param artifact existing artifact found in the repository according to the command (given is not affected)
     * @param recursive not apply recursively to inferior entities
     * @return updated (persisted copy of given) 'artifact'
     */
    @SuppressWarnings({"unchecked"})
    ArtifactBase updateArtifact(UpdateCommand cmd, ArtifactBase artifact, boolean recursive);

    /**
     * Handle default values of properties not yet handled (rather recursively)
     *
     * @param artifact existing artifact to handle of (with inferiors if handleRecursively)
     * @param handleRecursively
     */
    void handleDefaultValues(ArtifactBase artifact, boolean handleRecursively);

    /**
     * Both arguments are Uuid, so swapping source and target still compiles. Keep the from-then-to
     * order at every call site.
     */
    void redirectRelations(Uuid fromUuid, Uuid toUuid);
}
