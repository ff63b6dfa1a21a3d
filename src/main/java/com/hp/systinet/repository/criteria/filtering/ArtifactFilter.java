package com.hp.systinet.repository.criteria.filtering;

import org.apache.commons.lang.Validate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A filter of artifacts, a node of a filter tree. A node stands for
 * <pre>[NOT] ( condition OP child1 OP child2 ... )</pre>
 * where <i>condition</i> is the test of the subclass (e.g. a property value), left out when
 * {@link #hasCondition()} is false, and OP is AND ({@link #isAnd()}) or OR.
 * <p/>
 * {@link #combineAnd(ArtifactFilter)}, {@link #combineOr(ArtifactFilter)} and {@link #not()} change
 * this filter and return it.
 */
public abstract class ArtifactFilter implements Cloneable {

    private boolean and = true;

    private boolean negated;

    private boolean condition = true;

    private List<ArtifactFilter> children = new ArrayList<ArtifactFilter>();

    /**
     * Makes this filter pass only the artifacts that pass both it and the given filter.
     *
     * @param filter the filter to join
     * @return this filter
     */
    public ArtifactFilter combineAnd(ArtifactFilter filter) {
        return combine(true, filter);
    }

    /**
     * Makes this filter pass the artifacts that pass it or the given filter.
     *
     * @param filter the filter to join
     * @return this filter
     */
    public ArtifactFilter combineOr(ArtifactFilter filter) {
        return combine(false, filter);
    }

    /**
     * Negates this filter.
     *
     * @return this filter
     */
    public ArtifactFilter not() {
        negated = !negated;
        return this;
    }

    /** True when the operator between the condition and the children is AND, false when it is OR. */
    public boolean isAnd() {
        return and;
    }

    /** True when the whole node is negated. */
    public boolean isNegated() {
        return negated;
    }

    /** True when the condition of the subclass is part of this node; false when the node only joins its children. */
    public boolean hasCondition() {
        return condition;
    }

    /** Returns the children of this node (read only). */
    public List<ArtifactFilter> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * Deep copy of this filter tree.
     */
    @Override
    public ArtifactFilter clone() {
        ArtifactFilter copy = shallowCopy();
        copy.children = new ArrayList<ArtifactFilter>(children.size());
        for (ArtifactFilter child : children) {
            copy.children.add(child.clone());
        }
        return copy;
    }

    private ArtifactFilter combine(boolean and, ArtifactFilter filter) {
        Validate.notNull(filter);
        if (filter.contains(this)) {
            // a filter may not contain itself
            filter = filter.clone();
        }
        if (!negated && (children.isEmpty() || this.and == and)) {
            this.and = and;
            children.add(filter);
            return this;
        }
        // the former content of this node becomes its first child
        ArtifactFilter former = shallowCopy();
        this.children = new ArrayList<ArtifactFilter>();
        this.children.add(former);
        this.children.add(filter);
        this.and = and;
        this.negated = false;
        this.condition = false;
        return this;
    }

    private boolean contains(ArtifactFilter filter) {
        if (this == filter) {
            return true;
        }
        for (ArtifactFilter child : children) {
            if (child.contains(filter)) {
                return true;
            }
        }
        return false;
    }

    private ArtifactFilter shallowCopy() {
        try {
            return (ArtifactFilter) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
