/*
 * Sorts and slices in-memory relation lists into pages. Comparators order relations by relation
 * name, optionally breaking ties on the name of the artifact at the far end. pageRelations applies
 * an optional comparator, then cuts out the requested window.
 */
package com.hp.systinet.platform.util;

import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Relation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RelationPager {

    public static interface RelationComparator extends Comparator<Relation> {
    }

    public static interface ArtifactComparator extends Comparator<ArtifactBase> {
    }

    public static class RelationArtifactComparator implements RelationComparator {
        private ArtifactComparator artifactComparator;

        public RelationArtifactComparator(ArtifactComparator artifactComparator) {
            this.artifactComparator = artifactComparator;
        }

        /**
         * Orders by relation name first; on equal names, compares the artifacts at the far end of
         * each relation with the supplied artifact comparator.
         */
        public int compare(Relation o1, Relation o2) {
            int relationNameCompare = o1.getName().compareTo(o2.getName());
            if (relationNameCompare == 0) {
                ArtifactBase art1, art2;
                // The direction is read from o1 alone, and the same end (source for incoming,
                // target otherwise) is taken from both relations.
                if (o1.isIncoming()) {
                    art1 = o1.getSourceArtifact();
                    art2 = o2.getSourceArtifact();
                } else {
                    art1 = o1.getTargetArtifact();
                    art2 = o2.getTargetArtifact();
                }
                return artifactComparator.compare(art1, art2);
            } else {
                return relationNameCompare;
            }
        }
    }

    public static RelationComparator RELATION_NAME_COMPARATOR = new RelationComparator() {
        public int compare(Relation o1, Relation o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    public static ArtifactComparator ARTIFACT_NAME_COMPARATOR = new ArtifactComparator() {
        public int compare(ArtifactBase o1, ArtifactBase o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Orders by relation name, then by far-end artifact name.
     */
    public static RelationComparator RELATION_NAME_ARTIFACT_NAME_COMPARATOR = new RelationArtifactComparator(
            ARTIFACT_NAME_COMPARATOR);

    public List<Relation> pageRelations(final List<Relation> relations, final Pagination paging,
        final RelationComparator relationOrderer) {
        // Sorting happens in place on the caller's list; with a null comparator the existing order
        // is paged as is.
        if (relationOrderer != null) {
            Collections.sort(relations, relationOrderer);
        }

        // Both bounds are clamped to the list size: with 10 relations, first 8 and count 5, the
        // page is subList(8, 10); with first 12 it is subList(10, 10), which is empty. The page is
        // a view backed by the caller's list.
        final int first = Math.min(paging.getFirst(), relations.size());
        return relations.subList(first, Math.min(first + paging.getCount(), relations.size()));
    }

}
