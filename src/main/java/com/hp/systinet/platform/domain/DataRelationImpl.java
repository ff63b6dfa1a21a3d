package com.hp.systinet.platform.domain;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.DataRelation;

import java.io.Serializable;

/**
 * A data relation: a named link from the data of a source artifact (at sourceLocationPath) to a target
 * location path (also kept in its raw, unresolved form).
 */
public class DataRelationImpl implements DataRelation, Serializable {

    private static final long serialVersionUID = -4177259803126318872L;

    private Uuid sourceUuid;
    private String relationName;
    private String sourceLocationPath;
    private String targetLocationPath;
    private String rawTargetLocationPath;

    public DataRelationImpl(String relationName, String sourceLocationPath, String targetLocationPath,
                            String rawTargetLocationPath) {
        this.relationName = relationName;
        this.sourceLocationPath = sourceLocationPath;
        this.targetLocationPath = targetLocationPath;
        this.rawTargetLocationPath = rawTargetLocationPath;
    }

    public Uuid getSourceUuid() {
        return sourceUuid;
    }

    public void setSourceUuid(Uuid sourceUuid) {
        this.sourceUuid = sourceUuid;
    }

    public String getRelationName() {
        return relationName;
    }

    public String getSourceLocationPath() {
        return sourceLocationPath;
    }

    public String getTargetLocationPath() {
        return targetLocationPath;
    }

    public String getRawTargetLocationPath() {
        return rawTargetLocationPath;
    }
}
