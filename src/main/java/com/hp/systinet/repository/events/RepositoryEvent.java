package com.hp.systinet.repository.events;

import com.hp.systinet.repository.command.DeleteCommand;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UndeleteCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ResultStatus;
import com.hp.systinet.security.acl.PrincipalWithActions;

import java.util.List;
import java.util.Map;

/**
 * Event raised by a repository service operation and passed through the chain of listeners. Only the getters
 * that fit the operation are filled.
 */
public interface RepositoryEvent {

    /** @return the artifact of the operation (created, updated, got, ...) */
    ArtifactBase getArtifact();

    /** @return the artifacts of a multi-artifact operation (find, get of a list) */
    List<ArtifactBase> getArtifacts();

    /** @return the artifact data of the operation */
    ArtifactData getData();

    /** @return the exception the operation ended with, or null */
    RepositoryException getException();

    /** @return the command of a find operation */
    FindCommand getFindCommand();

    /** @return the command of a get operation; PRE listeners may change it */
    GetCommand getGetCommand();

    /** @return name of the repository service method that raised the event */
    String getMethodName();

    /** @return whether the listener is called before or after the operation */
    EventPlacement getPlacement();

    /** @return name of the property set by a set-property operation */
    String getPropertyName();

    /** @return value of the property set by a set-property operation */
    PropertyValue getPropertyValue();

    /** @return type of the event */
    EventType getType();

    /** @return the command of an update operation */
    UpdateCommand getUpdateCommand();

    /** @return uuid of the artifact of the operation */
    Uuid getUuid();

    /** @return uuids of the artifacts of a multi-artifact operation */
    List<Uuid> getUuids();

    /** @return true if the operation failed */
    boolean isError();

    /** @return true if the update does not create a new revision */
    boolean isInPlace();

    /** @return true if the event concerns several artifacts */
    boolean isMultiEvent();

    /** @return true if the operation failed */
    boolean hasError();

    /** @return principals with actions of an ACL operation */
    List<PrincipalWithActions> getPrincipalWithActions();

    /** @return whether the existing ACL is removed when the default ACL is applied */
    boolean getRemoveExistingAcl();

    /** @return current owner of an ownership change */
    String getCurrentOwner();

    /** @return new owner of an ownership change */
    String getNewOwner();

    /** @return data of the repository call context of the operation */
    Map<String, Object> getEventContext();

    /** @return result status of a bulk operation */
    ResultStatus getResultStatus();

    /** @return sdm name of the artifact type of the operation */
    String getSdmName();

    /** @return the artifact as stored before the operation */
    ArtifactBase getStoredArtifact();

    /** @return target domain id of a move operation */
    String getDomainId();

    /** @return the command of a delete operation */
    DeleteCommand getDeleteCommand();

    /** @return the command of an undelete operation */
    UndeleteCommand getUndeleteCommand();

    /** @return changes of the properties, by property name, of an update */
    Map<String, ChangePropertyInfo> getChangePropertyInfos();
}
