package com.hp.systinet.security.bulk.report;

import java.io.Serializable;

/**
 * One line of a bulk security report: a changed resource and what happened to it. Built with {@link #builder()}.
 */
public final class BulkSecurityReportItem implements Serializable {

    private static final long serialVersionUID = -8520914372207411325L;

    private final String resourceId;
    private final String name;
    private final String description;
    private final Category category;

    private BulkSecurityReportItem(Builder builder) {
        this.resourceId = builder.resourceId;
        this.name = builder.name;
        this.description = builder.description;
        this.category = builder.category;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Category getCategory() {
        return category;
    }

    public String toString() {
        return category + " " + resourceId + " (" + name + "): " + description;
    }

    /**
     * Builder of {@link BulkSecurityReportItem}.
     */
    public static final class Builder {
        private String resourceId;
        private String name;
        private String description;
        private Category category;

        private Builder() {
        }

        public Builder resourceId(String resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder category(Category category) {
            this.category = category;
            return this;
        }

        public BulkSecurityReportItem build() {
            return new BulkSecurityReportItem(this);
        }
    }
}
