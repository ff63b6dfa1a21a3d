package com.hp.systinet.repository;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.DataRelation;

import java.util.List;

/**
 * Keeps the relations between the data (documents) of artifacts, by location path.
 */
public interface DataRelationService {

    /** Creates a new (not yet stored) data relation. */
    DataRelation newDataRelation(String relationName, String sourceLocationPath, String targetLocationPath,
            String rawTargetLocationPath);

    /** Replaces the stored data relations of the source artifact with the given ones. */
    void updateDataRelations(Uuid sourceUuid, List<DataRelation> dataRelations);

    /** Returns the data relations pointing to the location path. */
    List<DataRelation> getDataRelations(String targetLocationPath);

    /** Returns the data relations of the source artifact. */
    List<DataRelation> getDataRelations(Uuid sourceUuid);

    /** Removes the data relations of the source artifact. */
    void purgeDataRelations(Uuid sourceUuid);

    /** Returns the uuids of the artifacts whose data relations break if the source moves to the new path. */
    List<Uuid> consistenceTest(Uuid sourceUuid, String newSourceLocationPath);
}
