package com.hp.systinet.repository.structures;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of a bulk operation: the artifacts it succeeded on and a {@link FailInfo} for each failure.
 * Both lists are mutable.
 */
public class ResultStatus {

    private final List<Uuid> okIds;

    private final List<FailInfo> failInfos;

    /** Creates an empty status. */
    public ResultStatus() {
        this(new ArrayList<Uuid>(), new ArrayList<FailInfo>());
    }

    /**
     * Creates a status with the given successful artifacts and no failures.
     *
     * @param okIds the list of successful artifacts (kept, not copied)
     */
    public ResultStatus(List<Uuid> okIds) {
        this(okIds, new ArrayList<FailInfo>());
    }

    /**
     * @param okIds     the list of successful artifacts (kept, not copied)
     * @param failInfos the list of failures (kept, not copied)
     */
    public ResultStatus(List<Uuid> okIds, List<FailInfo> failInfos) {
        this.okIds = okIds;
        this.failInfos = failInfos;
    }

    /** Returns the artifacts the operation succeeded on. */
    public List<Uuid> getOkIds() {
        return okIds;
    }

    /** Returns the failures. */
    public List<FailInfo> getFailInfos() {
        return failInfos;
    }

    /** Returns true when there is no failure. */
    public boolean isOk() {
        return failInfos.isEmpty();
    }
}
