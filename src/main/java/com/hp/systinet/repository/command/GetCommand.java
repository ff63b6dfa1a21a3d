package com.hp.systinet.repository.command;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;

/**
 * Get one artifact per UUID, optionally a given revision or the revision valid at a given date.
 */
public class GetCommand extends BaseCommand implements Cloneable {

    private Uuid uuid;

    private ArtifactPartSelector artifactPartSelector;

    private Integer revisionNumber;

    private Date revisionDate;

    /**
     * @param uuid the artifact
     */
    public GetCommand(Uuid uuid) {
        super();
        this.uuid = uuid;
    }

    /**
     * @param uuid                 the artifact
     * @param artifactPartSelector the properties to load, null for the default
     */
    public GetCommand(Uuid uuid, ArtifactPartSelector artifactPartSelector) {
        super();
        this.uuid = uuid;
        this.artifactPartSelector = artifactPartSelector;
    }

    /**
     * @param uuid                 the artifact
     * @param revisionNumber       the revision, null for the current one
     * @param artifactPartSelector the properties to load, null for the default
     */
    public GetCommand(Uuid uuid, Integer revisionNumber, ArtifactPartSelector artifactPartSelector) {
        super();
        this.uuid = uuid;
        this.revisionNumber = revisionNumber;
        this.artifactPartSelector = artifactPartSelector;
    }

    /**
     * @param uuid                 the artifact
     * @param artifactPartSelector the properties to load, null for the default
     * @param revisionDate         the date whose revision is wanted, null for the current one
     */
    public GetCommand(Uuid uuid, ArtifactPartSelector artifactPartSelector, Date revisionDate) {
        super();
        this.uuid = uuid;
        this.artifactPartSelector = artifactPartSelector;
        this.revisionDate = revisionDate;
    }

    /** Get UUID of the artifact. */
    public Uuid getUuid() {
        return uuid;
    }

    /** Get the properties to load. */
    public ArtifactPartSelector getArtifactPartSelector() {
        return artifactPartSelector;
    }

    /** Get the revision; null means the current one. */
    public Integer getRevisionNumber() {
        return revisionNumber;
    }

    /** Set the revision; null means the current one. */
    public void setRevisionNumber(Integer revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    /** Get the date whose revision is wanted; null means the current one. */
    public Date getRevisionDate() {
        return revisionDate;
    }

    /** Set the date whose revision is wanted; null means the current one. */
    public void setRevisionDate(Date revisionDate) {
        this.revisionDate = revisionDate;
    }

    @Override
    public GetCommand clone() {

        GetCommand gc = new GetCommand(uuid, artifactPartSelector);

        gc.revisionNumber = revisionNumber;
        gc.revisionDate = revisionDate;
        gc.setLifecycleView(getLifecycleView());
        gc.setLifecycleRootUuid(getLifecycleRootUuid());

        return gc;
    }
}
