package com.hp.systinet.platform.domain;

import com.hp.systinet.repository.sdm.properties.Uuid;

import java.io.Serializable;
import java.util.Date;

/**
 * The persistence form of a relationship property (sdm Relation): one stored relation from a source artifact
 * revision to a target artifact. The type is the qualified property name
 * "{http://systinet.com/2005/05/soa/model/property}name"; createdOn and removedOn bound its validity
 * (removedOn is null while the relation holds).
 */
public class DaoRelation implements Serializable {

    private static final long serialVersionUID = 8046710342376219541L;

    /** Whether the relation points to an exact target revision or to the target's current revision. */
    public enum RelationState {
        exact,
        open
    }
    private Long id;
    private Uuid sourceUuid;
    private Long sourceId;
    private Integer sourceRevision;
    private String sourceSdmName;
    private String sourceModelName;
    private Uuid targetUuid;
    private Long targetId;
    private Integer targetRevision;
    private String targetSdmName;
    private String targetModelName;
    private String targetPath;
    private boolean targetDeleted;
    private String type;
    private String useType;
    private RelationState relationState;
    private boolean deleted;
    private boolean obsolete;
    private Date createdOn;
    private Date removedOn;
    private String serviceLocalname;
    private String serviceNamespace;
    private String portLocalname;
    private String localname;
    private String namespace;

    /** The SDM property name: the local part of the type (the text after "}"). */
    public String getPropertyName() {
        if (type == null) {
            return null;
        }
        return type.substring(type.indexOf('}') + 1);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Uuid getSourceUuid() {
        return sourceUuid;
    }

    public void setSourceUuid(Uuid sourceUuid) {
        this.sourceUuid = sourceUuid;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public Integer getSourceRevision() {
        return sourceRevision;
    }

    public void setSourceRevision(Integer sourceRevision) {
        this.sourceRevision = sourceRevision;
    }

    public String getSourceSdmName() {
        return sourceSdmName;
    }

    public void setSourceSdmName(String sourceSdmName) {
        this.sourceSdmName = sourceSdmName;
    }

    public String getSourceModelName() {
        return sourceModelName;
    }

    public void setSourceModelName(String sourceModelName) {
        this.sourceModelName = sourceModelName;
    }

    public Uuid getTargetUuid() {
        return targetUuid;
    }

    public void setTargetUuid(Uuid targetUuid) {
        this.targetUuid = targetUuid;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public Integer getTargetRevision() {
        return targetRevision;
    }

    public void setTargetRevision(Integer targetRevision) {
        this.targetRevision = targetRevision;
    }

    public String getTargetSdmName() {
        return targetSdmName;
    }

    public void setTargetSdmName(String targetSdmName) {
        this.targetSdmName = targetSdmName;
    }

    public String getTargetModelName() {
        return targetModelName;
    }

    public void setTargetModelName(String targetModelName) {
        this.targetModelName = targetModelName;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public boolean isTargetDeleted() {
        return targetDeleted;
    }

    public void setTargetDeleted(boolean targetDeleted) {
        this.targetDeleted = targetDeleted;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public RelationState getRelationState() {
        return relationState;
    }

    public void setRelationState(RelationState relationState) {
        this.relationState = relationState;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isObsolete() {
        return obsolete;
    }

    public void setObsolete(boolean obsolete) {
        this.obsolete = obsolete;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Date getRemovedOn() {
        return removedOn;
    }

    public void setRemovedOn(Date removedOn) {
        this.removedOn = removedOn;
    }

    public String getServiceLocalname() {
        return serviceLocalname;
    }

    public void setServiceLocalname(String serviceLocalname) {
        this.serviceLocalname = serviceLocalname;
    }

    public String getServiceNamespace() {
        return serviceNamespace;
    }

    public void setServiceNamespace(String serviceNamespace) {
        this.serviceNamespace = serviceNamespace;
    }

    public String getPortLocalname() {
        return portLocalname;
    }

    public void setPortLocalname(String portLocalname) {
        this.portLocalname = portLocalname;
    }

    public String getLocalname() {
        return localname;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }
}
