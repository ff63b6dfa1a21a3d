package com.hp.systinet.platform.persistence.dao.basic;

import com.hp.systinet.lang.Uuid;

import java.util.Set;

/**
 * Persistence of the ETags of artifacts and artifact-type collections.
 */
public interface ETagDao {

    /** Bumps (creates if missing) the ETags of those artifacts. */
    void updateArtifactETags(Set<Uuid> uuids);

    /** Bumps (creates if missing) the ETags of the collections of those artifact types. */
    void updateCollectionETags(Set<String> sdmNames);

    /** Removes the ETag of the artifact (on purge). */
    void deleteArtifactETag(Uuid uuid);
}
