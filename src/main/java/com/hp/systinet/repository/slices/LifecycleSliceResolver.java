package com.hp.systinet.repository.slices;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Date;

/**
 * Resolves which revision of an artifact a lifecycle view sees.
 */
public interface LifecycleSliceResolver {

    /**
     * Returns the last approved revision of the artifact (at sliceTime, null meaning now; revision may be null):
     * null to keep the requested revision, 0 if the artifact does not exist, -1 to use the requested revision,
     * or the revision number (greater than 0).
     */
    Integer resolveApprovalRevision(Uuid uuid, Integer revision, Date sliceTime);
}
