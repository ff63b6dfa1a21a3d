package com.hp.systinet.repository;

import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Loads the artifacts that relations point to (or come from, for incoming relations) and marks the relations
 * resolved. The variants with a timestamp read the artifacts as they were at that time.
 */
public interface RelationResolver {

    /** Returns the other side of the relation (null if deleted or not readable). */
    ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector partSelector, Date timestamp)
            throws RepositoryException;

    /** Resolves each relation; the result is in the order of the relations. */
    List<ArtifactBase> resolveRelations(List<? extends Relation> relations, ArtifactPartSelector partSelector,
            Date timestamp) throws RepositoryException;

    /** Resolves the non-null relations of the artifact with the given property names and returns them. */
    List<Relation> resolveSpecificRelations(ArtifactBase artifact, Set<String> relationNames,
            ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException;

    /** Resolves the named relations of every artifact and returns the artifacts. */
    <T extends ArtifactBase> List<T> resolveSpecificRelations(List<T> artifacts, Set<String> relationNames,
            ArtifactPartSelector partSelector, Date timestamp) throws RepositoryException;

    /** Resolves all relations of the artifact and returns them. */
    List<Relation> resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector partSelector, Date timestamp)
            throws RepositoryException;

    /** Resolves all relations of the artifacts (not implemented: returns null). */
    <T extends ArtifactBase> List<T> resolveValidRelations(List<T> artifacts, ArtifactPartSelector partSelector,
            Date timestamp) throws RepositoryException;

    /** As {@link #resolveRelation(Relation, ArtifactPartSelector, Date)} at the current time. */
    ArtifactBase resolveRelation(Relation relation, ArtifactPartSelector partSelector) throws RepositoryException;

    /** As {@link #resolveRelations(List, ArtifactPartSelector, Date)} at the current time. */
    List<ArtifactBase> resolveRelations(List<? extends Relation> relations, ArtifactPartSelector partSelector)
            throws RepositoryException;

    /** As {@link #resolveSpecificRelations(ArtifactBase, Set, ArtifactPartSelector, Date)} at the current time. */
    List<Relation> resolveSpecificRelations(ArtifactBase artifact, Set<String> relationNames,
            ArtifactPartSelector partSelector) throws RepositoryException;

    /** As {@link #resolveSpecificRelations(List, Set, ArtifactPartSelector, Date)} at the current time. */
    <T extends ArtifactBase> List<T> resolveSpecificRelations(List<T> artifacts, Set<String> relationNames,
            ArtifactPartSelector partSelector) throws RepositoryException;

    /** As {@link #resolveValidRelations(ArtifactBase, ArtifactPartSelector, Date)} at the current time. */
    List<Relation> resolveValidRelations(ArtifactBase artifact, ArtifactPartSelector partSelector)
            throws RepositoryException;

    /** As {@link #resolveValidRelations(List, ArtifactPartSelector, Date)} at the current time. */
    <T extends ArtifactBase> List<T> resolveValidRelations(List<T> artifacts, ArtifactPartSelector partSelector)
            throws RepositoryException;
}
