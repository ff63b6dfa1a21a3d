package com.hp.systinet.repository.structures;

import java.util.Date;

/**
 * Optimistic lock of an artifact: the change timestamp the caller expects the stored artifact to have.
 */
public class OptimisticLock {

    private final Date value;

    /**
     * @param value the expected change timestamp
     */
    public OptimisticLock(Date value) {
        this.value = value;
    }

    /** Returns the expected change timestamp. */
    public Date getValue() {
        return value;
    }
}
