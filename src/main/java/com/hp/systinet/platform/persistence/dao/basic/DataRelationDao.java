package com.hp.systinet.platform.persistence.dao.basic;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.DataRelation;

import java.util.List;

/**
 * Persistence of data relations (links from the data of one artifact to a location).
 */
public interface DataRelationDao {

    /** Removes every data relation of the source artifact. */
    void purgeDataRelations(Uuid source);

    /** Stores the data relation (its source UUID is set). */
    void saveDataRelation(DataRelation dataRelation);

    /** Data relations whose target location path is the given one. */
    List<DataRelation> getDataRelations(String targetLocationPath);

    /** Data relations of the source artifact. */
    List<DataRelation> getDataRelations(Uuid source);

    /** Artifacts whose data relations target the source's location, i.e. invalidated by its change. */
    List<Uuid> getTargetArtifacts(Uuid source);
}
