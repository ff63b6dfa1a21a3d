package com.hp.systinet.platform;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.structures.ArtifactData;

import java.util.Date;

/**
 * Mirrors create, delete, undelete and update with an explicit recordingDate. Unlike
 * RepositoryServiceWrite, it declares no RaisedEvent types.
 */
public interface RepositoryServiceHistorical {
    ArtifactBase createArtifactHistorical(ArtifactBase artifact, ArtifactData artifactData, Date recordingDate);

    ArtifactBase deleteArtifactHistorical(ArtifactBase artifact, Date recordingDate);

    ArtifactBase undeleteArtifactHistorical(ArtifactBase artifact, Date recordingDate);

    ArtifactBase updateArtifactHistorical(ArtifactBase artifact, Date recordingDate);
}
