package com.hp.systinet.repository.structures;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Describes why an operation failed on one artifact.
 */
public class FailInfo {

    private final Uuid uuid;

    private final ArtifactBase artifact;

    private final Exception exception;

    private final String message;

    /**
     * @param uuid      the artifact the operation failed on
     * @param artifact  the artifact object, if known
     * @param exception the cause, if any
     * @param message   the (localized) message, if any
     */
    public FailInfo(Uuid uuid, ArtifactBase artifact, Exception exception, String message) {
        this.uuid = uuid;
        this.artifact = artifact;
        this.exception = exception;
        this.message = message;
    }

    /** Returns the artifact the operation failed on. */
    public Uuid getUuid() {
        return uuid;
    }

    /** Returns the cause of the failure, or null. */
    public Exception getException() {
        return exception;
    }

    /** Returns the message, or null. */
    public String getMessage() {
        return message;
    }
}
