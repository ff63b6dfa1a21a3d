/*
 * Carries the data of one repository event to its listeners as a plain mutable bean. Each
 * operation fills only the fields that apply to it, such as the artifact or update command for
 * saves, the delete or undelete command, the find or get command, or ACL principals and owners,
 * and the rest stay null or false. Listeners read the values through the RepositoryEvent
 * interface. The only derived values are isInPlace, which asks whichever command is set, and
 * getEventContext, which exposes the call context map.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.repository.command.DeleteCommand;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UndeleteCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.events.ChangePropertyInfo;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ResultStatus;
import com.hp.systinet.security.acl.PrincipalWithActions;

import java.util.List;
import java.util.Map;

public class RepositoryEventImpl implements RepositoryEvent {

    /**
     * Fields are package-private and are neither synchronized nor copied: setters store, and
     * getters return, the very objects passed in.
     */
    ArtifactBase artifact;
    List<ArtifactBase> artifacts;
    ArtifactData data;
    RepositoryException exception;
    FindCommand findCommand;
    GetCommand getCommand;
    String methodName;
    EventPlacement placement;
    String propertyName;
    PropertyValue propertyValue;
    EventType type;
    UpdateCommand updateCommand;
    DeleteCommand deleteCommand;
    UndeleteCommand undeleteCommand;
    Uuid uuid;
    List<Uuid> uuids;
    List<PrincipalWithActions> principalWithActions;
    boolean removeExistingAcl;
    String currentOwner;
    String newOwner;
    ResultStatus resultStatus;
    Map<String, Object> repositoryCallContextData;
    String sdmName;
    /**
     * Kept apart from artifact; the listeners here read it, TaxonomyDecompositionListener on purge
     * when artifact is null, and ReportEventListener on every delete or purge.
     */
    ArtifactBase storedArtifact;
    String DomainId;
    Map<String, ChangePropertyInfo> changePropertyInfos;

    boolean error;
    boolean multiEvent;

    public ArtifactBase getArtifact() {
        return artifact;
    }

    public void setArtifact(ArtifactBase artifact) {
        this.artifact = artifact;
    }

    public List<ArtifactBase> getArtifacts() {
        return artifacts;
    }

    public void setArtifacts(List<ArtifactBase> artifacts) {
        this.artifacts = artifacts;
    }

    public ArtifactData getData() {
        return data;
    }

    public void setData(ArtifactData data) {
        this.data = data;
    }

    public RepositoryException getException() {
        return exception;
    }

    public void setException(RepositoryException exception) {
        this.exception = exception;
    }

    public FindCommand getFindCommand() {
        return findCommand;
    }

    public void setFindCommand(FindCommand findCommand) {
        this.findCommand = findCommand;
    }

    public GetCommand getGetCommand() {
        return getCommand;
    }

    public void setGetCommand(GetCommand getCommand) {
        this.getCommand = getCommand;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public EventPlacement getPlacement() {
        return placement;
    }

    public void setPlacement(EventPlacement placement) {
        this.placement = placement;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public PropertyValue getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(PropertyValue propertyValue) {
        this.propertyValue = propertyValue;
    }

    public EventType getType() {
        return type;
    }

    public void setType(EventType type) {
        this.type = type;
    }

    public UpdateCommand getUpdateCommand() {
        return updateCommand;
    }

    public void setUpdateCommand(UpdateCommand updateCommand) {
        this.updateCommand = updateCommand;
    }

    public Uuid getUuid() {
        return uuid;
    }

    public void setUuid(Uuid uuid) {
        this.uuid = uuid;
    }

    public List<Uuid> getUuids() {
        return uuids;
    }

    public void setUuids(List<Uuid> uuids) {
        this.uuids = uuids;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * Answers from the first command that is set, in the order update, delete, undelete; e.g. with
     * both an update and a delete command the update command decides. With none of the three set
     * the answer is false.
     */
    public boolean isInPlace() {
        if (updateCommand != null)
            return updateCommand.isUpdateInPlace();
        else if (deleteCommand != null)
            return deleteCommand.isUpdateInPlace();
        else if (undeleteCommand != null)
            return undeleteCommand.isUpdateInPlace();
        return false;
    }

    public boolean isMultiEvent() {
        return multiEvent;
    }

    public void setMultiEvent(boolean multiEvent) {
        this.multiEvent = multiEvent;
    }

    /**
     * Same flag as isError, under a second name.
     */
    public boolean hasError() {
        return error;
    }

    public List<PrincipalWithActions> getPrincipalWithActions() {
        return principalWithActions;
    }

    public void setPrincipalWithActions(List<PrincipalWithActions> principalWithActions) {
        this.principalWithActions = principalWithActions;
    }

    public boolean getRemoveExistingAcl() {
        return removeExistingAcl;
    }

    public void setRemoveExistingAcl(boolean removeExistingAcl) {
        this.removeExistingAcl = removeExistingAcl;
    }

    public String getCurrentOwner() {
        return currentOwner;
    }

    public void setCurrentOwner(String currentOwner) {
        this.currentOwner = currentOwner;
    }

    public String getNewOwner() {
        return newOwner;
    }

    public void setNewOwner(String newOwner) {
        this.newOwner = newOwner;
    }

    /**
     * Returns the same map as getRepositoryCallContextData, so setRepositoryCallContextData
     * changes what both return.
     */
    public Map<String, Object> getEventContext() {
        return repositoryCallContextData;
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(ResultStatus resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getSdmName() {
        return sdmName;
    }

    public void setSdmName(String sdmName) {
        this.sdmName = sdmName;
    }

    public ArtifactBase getStoredArtifact() {
        return storedArtifact;
    }

    public void setStoredArtifact(ArtifactBase storedArtifact) {
        this.storedArtifact = storedArtifact;
    }

    public String getDomainId() {
        return DomainId;
    }

    public void setDomainId(String domainId) {
        DomainId = domainId;
    }

    public DeleteCommand getDeleteCommand() {
        return deleteCommand;
    }

    public void setDeleteCommand(DeleteCommand deleteCommand) {
        this.deleteCommand = deleteCommand;
    }

    public UndeleteCommand getUndeleteCommand() {
        return undeleteCommand;
    }

    public void setUndeleteCommand(UndeleteCommand undeleteCommand) {
        this.undeleteCommand = undeleteCommand;
    }

    public Map<String, Object> getRepositoryCallContextData() {
        return repositoryCallContextData;
    }

    public void setRepositoryCallContextData(Map<String, Object> repositoryCallContextData) {
        this.repositoryCallContextData = repositoryCallContextData;
    }

    /**
     * Null until setChangePropertyInfos is called; nothing in this class fills the map.
     */
    public Map<String, ChangePropertyInfo> getChangePropertyInfos() {
        return changePropertyInfos;
    }

    public void setChangePropertyInfos(Map<String, ChangePropertyInfo> changePropertyInfos) {
        this.changePropertyInfos = changePropertyInfos;
    }
}
