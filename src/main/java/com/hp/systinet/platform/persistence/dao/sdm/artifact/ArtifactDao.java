package com.hp.systinet.platform.persistence.dao.sdm.artifact;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Persistence of artifacts: the live head revisions, their history, their data and the mapping
 * between UUIDs, local ids, paths, sdm names and owners.
 */
public interface ArtifactDao {

    // ---- loading

    /**
     * Loads an artifact with the properties of the selector (null means all); a non-null revision number or
     * revision date loads that historical revision instead of the head; a non-null sdmName restricts the type.
     * Returns null if the artifact (or the revision) does not exist.
     */
    ArtifactBase get(Uuid uuid, ArtifactPartSelector selector, Integer revisionNumber, Date revisionDate,
                     String sdmName);

    /**
     * As the 5-argument get. includeDeleted: null or TRUE returns deleted artifacts too (with their deleted
     * flag set), FALSE returns null for a deleted artifact; every caller passes null.
     */
    ArtifactBase get(Uuid uuid, ArtifactPartSelector selector, Integer revisionNumber, Date revisionDate,
                     String sdmName, Boolean includeDeleted);

    /** Loads the current head of the artifact with all properties, as the base for an update; null if missing. */
    ArtifactBase getArtifactForUpdate(Uuid uuid, String sdmName);

    /** Lazily loads the properties listed by the selector into the given, already loaded artifact. */
    void fetchProperties(ArtifactBase artifact, ArtifactPartSelector selector);

    /**
     * Finds artifacts matching the command: its sdmName, filter, historical flag, slice time,
     * search-system-model flag and part selector.
     */
    List<ArtifactBase> find(FindCommand command);

    /** Returns a detached copy of the artifact holding the properties of the selector. */
    ArtifactBase makeCopyArtifact(ArtifactBase artifact, ArtifactPartSelector selector);

    // ---- write

    /** Stores a new artifact as head revision and assigns its local id. */
    void create(ArtifactBase artifact);

    /**
     * Stores the artifact over its head (the properties of the selector; data columns if updateData,
     * cleared if dataIsNull; the revision is kept if inPlace), checking that storeArtifact's change timestamp
     * is still the stored one. Returns the number of rows updated: 0 means an optimistic-lock failure.
     */
    int update(ArtifactBase artifact, ArtifactBase storeArtifact, ArtifactPartSelector selector, boolean updateData,
               boolean inPlace, boolean dataIsNull);

    /**
     * Copies the current head of the artifact into history and returns the history copy (storeArtifact is the
     * previous head, null on create; withData also copies the data reference). deleted stores the copy with the
     * deleted flag, revisionTimestamp overrides the time of the copy (null: the head's revision timestamp).
     */
    ArtifactBase copyToHistory(Uuid uuid, ArtifactBase storeArtifact, boolean withData, boolean deleted,
                               Date revisionTimestamp);

    /** Replaces the history copy of the head revision by the current head (in-place update); returns it. */
    ArtifactBase moveToHistory(Uuid uuid);

    /** Stores the data of the artifact for the given revision (null data removes it). */
    void updateData(Uuid uuid, ArtifactData data, Integer revision);

    /** Purges the artifacts (head, history, data, extensions) of the given type. */
    void delete(List<Uuid> uuids, ArtifactDescriptor descriptor);

    /** Refreshes the derived/extension tables of the artifact (its category rows). */
    void updateExtensions(ArtifactBase artifact);

    /** Flushes the pending session actions and clears the session. */
    void clearActionQueue();

    /** Returns the value trimmed to what the storage can hold for that property (the value itself if it fits). */
    PropertyValue trimLongProperty(PropertyDescriptor descriptor, PropertyValue value);

    // ---- data

    /**
     * Returns the revision that holds the data valid for the given revision (null: head) and the place flag
     * telling where that data is stored, or null if there is no data.
     */
    Pair<Integer, Boolean> getDataRevisionAndPlace(Uuid uuid, Integer revision);

    /** Returns the data of that data revision from the place given by getDataRevisionAndPlace; null if none. */
    ArtifactData getData(Uuid uuid, Integer revision, Boolean place);

    // ---- id mapping

    /**
     * Local ids in the order of the input, with a null entry for each missing (never created or purged) artifact;
     * deleted artifacts keep their ids (their ACL guards undelete and purge).
     */
    List<Long> uuidsToLocalIds(List<Uuid> uuids);

    /** Local ids of all historical revisions of the artifacts; a mutable list, may contain nulls. */
    List<Long> uuidsToHistoricalLocalIds(List<Uuid> uuids);

    /** UUIDs in the order of the input, null for a missing local id. */
    List<Uuid> localIdsToUuids(List<Long> localIds);

    /** Maps each existing local id to the artifact's UUID and sdm name. */
    Map<Long, Pair<Uuid, String>> localIdToUuidAndSdmName(List<Long> localIds);

    /** Maps each existing UUID to the artifact's sdm name. */
    Map<Uuid, String> uuidsToSdmNames(List<Uuid> uuids);

    /** Returns the sdm name of the artifact, null if it does not exist. */
    String getArtifactSdmName(Uuid uuid);

    /** Maps each existing UUID to (local id, domain id, owner). */
    Map<Uuid, Triplet<Long, String, String>> uuidsToLocalIdDomainOwnerTriplet(List<Uuid> uuids);

    /** Maps each existing local id to (UUID, domain id, owner). */
    Map<Long, Triplet<Uuid, String, String>> localIdsToUuidDomainIdOwnerTriplet(List<Long> localIds);

    /** Encoded owner principal ids of the artifacts, in the order of the input. */
    List<String> idsToOwners(List<Long> localIds);

    /** REST paths ("/collection/restName") in the order of the input, null for a missing artifact. */
    List<String> uuidsToPaths(List<Uuid> uuids);

    /** UUIDs of the artifacts with the given REST paths, in the order of the input, null for a missing one. */
    List<Uuid> pathsToUuids(List<String> paths);

    /** UUIDs of the artifacts given as {sdmName, restName} pairs, in the order of the input. */
    List<Uuid> atomSdmRestNameToUuids(List<String[]> sdmRestNamePairs);

    // ---- ownership

    /** Sets the owner of the head revisions; returns the local ids actually changed. */
    List<Long> changeOwner(List<Long> localIds, String newOwner);

    /** Moves every artifact of currentOwner to newOwner; returns their UUIDs. */
    List<Uuid> changeOwner(String currentOwner, String newOwner);

    /** Sets the owner of the given historical revisions. */
    void changeOwnerOfHistoricalArtifacts(List<Long> historicalLocalIds, String newOwner);
}
