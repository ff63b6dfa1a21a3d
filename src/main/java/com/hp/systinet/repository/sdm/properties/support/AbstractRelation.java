package com.hp.systinet.repository.sdm.properties.support;

import com.hp.systinet.platform.sdm.relation.impl.ReadonlyRelationPropertiesSetter;
import com.hp.systinet.repository.command.BaseCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.Date;

/**
 * Common state of relations: ends, names, path, use type, pinned revision, deleted flags, read permissions,
 * time slice and lifecycle view. Two relations are equal when name, source, target, direction and use type are.
 */
public abstract class AbstractRelation implements Relation, ReadonlyRelationPropertiesSetter {
    private static final long serialVersionUID = -5563981820974532211L;

    private String name;
    private boolean incoming;
    private Uuid sourceId;
    private Uuid targetId;
    /**
     * The resolved artifacts are not serialized; after deserialization both are null until set
     * again.
     */
    private transient ArtifactBase sourceArtifact;
    private transient ArtifactBase targetArtifact;
    private String sourceSdmName;
    private String targetSdmName;
    private String targetPath;
    private String useType;
    private String sourceModelName;
    private String targetModelName;
    private Integer targetRevision;
    private boolean exact;
    private boolean deleted;
    private boolean targetDeleted;
    private Boolean sourceReadPermission;
    private Boolean targetReadPermission;
    private Date sliceTime;
    private BaseCommand.LifecycleView lifecycleView;
    private Uuid lifecycleRootUuid;
    private boolean resolved;

    /**
     * The target id has no setter; it is fixed for the life of the relation.
     */
    protected AbstractRelation(Uuid targetId) {
        this.targetId = targetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public boolean isOutgoing() {
        return !incoming;
    }

    public Uuid getSourceId() {
        return sourceId;
    }

    public void setSourceId(Uuid sourceId) {
        this.sourceId = sourceId;
    }

    public Uuid getTargetId() {
        return targetId;
    }

    public ArtifactBase getSourceArtifact() {
        return sourceArtifact;
    }

    public void setSourceArtifact(ArtifactBase sourceArtifact) {
        this.sourceArtifact = sourceArtifact;
    }

    public ArtifactBase getTargetArtifact() {
        return targetArtifact;
    }

    public void setTargetArtifact(ArtifactBase targetArtifact) {
        this.targetArtifact = targetArtifact;
    }

    public String getSourceSdmName() {
        return sourceSdmName;
    }

    public void setSourceSdmName(String sourceSdmName) {
        this.sourceSdmName = sourceSdmName;
    }

    public String getTargetSdmName() {
        return targetSdmName;
    }

    public void setTargetSdmName(String targetSdmName) {
        this.targetSdmName = targetSdmName;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public String getSourceModelName() {
        return sourceModelName;
    }

    public void setSourceModelName(String sourceModelName) {
        this.sourceModelName = sourceModelName;
    }

    public String getTargetModelName() {
        return targetModelName;
    }

    public void setTargetModelName(String targetModelName) {
        this.targetModelName = targetModelName;
    }

    public Integer getTargetRevision() {
        return targetRevision;
    }

    /**
     * Pins the relation to the given target revision (exact relation); null makes it open.
     * @param targetRevision target revision or null
     */
    public void setTargetRevision(Integer targetRevision) {
        this.targetRevision = targetRevision;
        // exact always follows targetRevision, so a relation is exact exactly when a revision is
        // pinned.
        this.exact = targetRevision != null;
    }

    public boolean isExact() {
        return exact;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setTargetDeleted(boolean targetDeleted) {
        this.targetDeleted = targetDeleted;
    }

    public boolean isTargetMissing() {
        // Only the target's deleted flag counts here; the relation's own deleted flag does not
        // make the target missing.
        return targetId == null || targetDeleted;
    }

    public void setSourceReadPermission(Boolean sourceReadPermission) {
        this.sourceReadPermission = sourceReadPermission;
    }

    public void setTargetReadPermission(Boolean targetReadPermission) {
        this.targetReadPermission = targetReadPermission;
    }

    public Date getSliceTime() {
        return sliceTime;
    }

    public void setSliceTime(Date sliceTime) {
        this.sliceTime = sliceTime;
    }

    public BaseCommand.LifecycleView getLifecycleView() {
        return lifecycleView;
    }

    public void setLifecycleView(BaseCommand.LifecycleView lifecycleView) {
        this.lifecycleView = lifecycleView;
    }

    public Uuid getLifecycleRootUuid() {
        return lifecycleRootUuid;
    }

    public void setLifecycleRootUuid(Uuid lifecycleRootUuid) {
        this.lifecycleRootUuid = lifecycleRootUuid;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    /**
     * Equality ignores the pinned revision, paths, model names, flags, permissions and resolved
     * artifacts. A pinned relation and an open one with the same ends, name, direction and use
     * type are equal, so changing only those other fields does not make the values unequal in
     * change detection.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any two AbstractRelation subclasses can be equal; the concrete class is not compared.
        if (!(o instanceof AbstractRelation)) {
            return false;
        }
        AbstractRelation r = (AbstractRelation) o;
        return incoming == r.incoming && eq(name, r.name) && eq(sourceId, r.sourceId)
                && eq(targetId, r.targetId) && eq(useType, r.useType);
    }

    /**
     * Uses exactly the fields of equals, so equal relations get equal hashes.
     */
    public int hashCode() {
        int h = incoming ? 1 : 0;
        h = 31 * h + (name != null ? name.hashCode() : 0);
        h = 31 * h + (sourceId != null ? sourceId.hashCode() : 0);
        h = 31 * h + (targetId != null ? targetId.hashCode() : 0);
        h = 31 * h + (useType != null ? useType.hashCode() : 0);
        return h;
    }

    /**
     * For example "SomeRelation[uses: a -> b (provider)]"; the arrow is "<-" for an incoming
     * relation, and the use type is omitted when null.
     */
    public String toString() {
        return getClass().getSimpleName() + "[" + name + ": " + sourceId + (incoming ? " <- " : " -> ") + targetId
                + (useType != null ? " (" + useType + ")" : "") + "]";
    }

    private static boolean eq(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }
}
