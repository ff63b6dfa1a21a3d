package com.hp.systinet.repository.exceptions;

import java.util.ArrayList;
import java.util.List;

import org.hp.systinet.localization.L10n;

/**
 * Thrown when storing relations would give a single-valued incoming relationship more than one source.
 */
public class RelationDuplicityException extends RepositoryException {
    private static final long serialVersionUID = -1279566180186407064L;

    private final List<RelationDuplicityInfo> relationDuplicityInfos;

    public RelationDuplicityException(L10n message, List<RelationDuplicityInfo> relationDuplicityInfos) {
        super(message);
        this.relationDuplicityInfos = relationDuplicityInfos != null ? relationDuplicityInfos
                : new ArrayList<RelationDuplicityInfo>();
    }

    /**
     * @return the mutable list of the duplicities found
     */
    public List<RelationDuplicityInfo> getRelationDuplicityInfos() {
        return relationDuplicityInfos;
    }
}
