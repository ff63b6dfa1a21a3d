package com.hp.systinet.repository.sdm.desc;

/**
 * Kind of a property in the SDM model.
 */
public enum PropertyKind {
    /** simple value (string, number, date...) */
    PRIMITIVE,
    /** structured value (e.g. a category bag) */
    COMPOUND,
    /** category of a taxonomy (the descriptor gives the taxonomy URI) */
    CATEGORY,
    /** relationship to another artifact */
    RELATIONSHIP
}
