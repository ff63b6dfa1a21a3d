package com.hp.systinet.platform.impl;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.RelationDao;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.List;

/**
 * Handler of relation events raised by repository operations.
 */
public interface RelationHandlerIface {
    /**
     * Event on load operation.
     *
     * @param storedArtifact
     * @param getCommand
     */
    public void onLoad(ArtifactBase storedArtifact, GetCommand getCommand);

    /**
     * Event on find operation.
     *
     * @param artifact
     * @param findCommand
     */
    public void onFind(ArtifactBase artifact, FindCommand findCommand);

    /**
     * Event on fetch operation.
     *
     * @param storedArtifact
     * @param partSelector
     */
    public void onFetch(ArtifactBase storedArtifact, ArtifactPartSelector partSelector);

    /**
     * Event on save operation.
     *
     * @param artifact
     * @return List of pairs (target uuid, inverse property sdm name)
     */
    public List<Pair<Uuid, String>> onSave(ArtifactBase artifact);

    /**
     * Event on purge operation.
     *
     * @param sourceArtifacts
     */
    public void onPurge(List<Uuid> sourceArtifacts);

    /**
     * Event on delete operation.
     *
     * @param sourceArtifacts
     */
    public void onDelete(List<Uuid> sourceArtifacts);

    /**
     * Event on undelete operation.
     *
     * @param sourceArtifacts
     */
    public void onUndelete(List<Uuid> sourceArtifacts);

    /**
     * Event on update operation. Gets all parameters for it -- known artifact, massaged artifact (with what is in DB now) and
     * update command.
     *
     * @param storedArtifact   ArtifactBase artifact which exists in repository.
     * @param artifact         ArtifactBase which combines some values from storedArtifact and from update command.
     * @param command
     * @return List of initialized properties values after onUpdate handler finish it's work
     */
    public List<PropertyValue> onUpdate(ArtifactBase storedArtifact, ArtifactBase artifact,
                                        UpdateCommand command);

    /**
     * Event on single property handling.
     *
     * @param artifact
     * @param propertyPath
     * @param propertyValue
     */
    public void onInsertSingleProperty(ArtifactBase artifact, String propertyPath, SinglePropertyValue propertyValue);

    /**
     * Event on multi property handling.
     *
     * @param artifact
     * @param propertyPath
     * @param propertyValues
     */
    public void onInsertMultipleProperty(ArtifactBase artifact, String propertyPath, MultiplePropertyValue propertyValues);

    /**
     * Event on uuid change operation.
     *
     * @param oldUuid
     * @param frozenUuid
     * @return List of pairs (target uuid, inverse property sdm name)
     */
    public List<Pair<Uuid, String>> onRedirect(Uuid oldUuid, Uuid frozenUuid);

    /**
     * Setter-style injection of the DAO that implementations use for relation storage.
     */
    void setRelationDao(RelationDao relationDAO);

    /**
     * Checks the cardinality of inverse relations for the artifact with the given uuid; how a
     * violation is reported is up to implementations.
     */
    void checkCardinalityOfInversionRelations(Uuid uuid);
}
