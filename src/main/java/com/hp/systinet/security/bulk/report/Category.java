package com.hp.systinet.security.bulk.report;

/**
 * Kind of resource in a bulk security report.
 */
public enum Category {
    ARTIFACT
}
