package com.hp.systinet.repository.command;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

/**
 * Update an artifact, optionally with its data.
 */
public class UpdateCommand extends BaseCommand implements Cloneable {

    private ArtifactBase artifact;

    private ArtifactData artifactData;

    /**
     * Stays false until setArtifactData is called, so by default the stored data is left as is.
     */
    private boolean updateData;

    private boolean updateInPlace;

    private ArtifactPartSelector artifactPartSelector;

    /**
     * @param artifact the artifact with its new property values
     */
    public UpdateCommand(ArtifactBase artifact) {
        super();
        this.artifact = artifact;
    }

    /** Get the artifact to update. */
    public ArtifactBase getArtifact() {
        return artifact;
    }

    /** Get update mode. True means update in place (no new revision). */
    public boolean isUpdateInPlace() {
        return updateInPlace;
    }

    /** Set update mode. True means update in place (no new revision). */
    public void setUpdateInPlace(boolean updateInPlace) {
        this.updateInPlace = updateInPlace;
    }

    /** True means the data of the artifact is replaced by {@link #getArtifactData()}. */
    public boolean isUpdateData() {
        return updateData;
    }

    /** Get the new data; null (with {@link #isUpdateData()}) means the data is removed. */
    public ArtifactData getArtifactData() {
        return artifactData;
    }

    /**
     * Set the new data and mark the data for update; null removes the data.
     */
    public void setArtifactData(ArtifactData artifactData) {
        this.artifactData = artifactData;
        // Any call, even with null, marks the data for update, and nothing here clears the mark
        // again.
        this.updateData = true;
    }

    /** Get the properties the update touches; null means all. */
    public ArtifactPartSelector getArtifactPartSelector() {
        return artifactPartSelector;
    }

    /** Set the properties the update touches; null means all. */
    public void setArtifactPartSelector(ArtifactPartSelector artifactPartSelector) {
        this.artifactPartSelector = artifactPartSelector;
    }

    @Override
    public Object clone() {

        // The copy shares the artifact, data and selector objects with this command, so changing
        // one of them affects both.
        UpdateCommand uc = new UpdateCommand(artifact);

        uc.artifactData = artifactData;
        // Copied as a field rather than through setArtifactData, which would mark the data for
        // update even when this command does not.
        uc.updateData = updateData;
        uc.updateInPlace = updateInPlace;
        uc.artifactPartSelector = artifactPartSelector;
        uc.setLifecycleView(getLifecycleView());
        uc.setLifecycleRootUuid(getLifecycleRootUuid());

        return uc;
    }
}
