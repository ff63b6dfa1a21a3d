package com.hp.systinet.security.acl;

import java.io.Serializable;

/**
 * A condition of a default ACE: the artifact's type (RESOURCE_TYPE) or one of its categories (CATEGORY)
 * is, or is not, the value.
 */
public class DefaultAceCondition implements Serializable {

    private static final long serialVersionUID = 7093402460946375113L;

    /**
     * What the condition tests.
     */
    public enum ConditionCategory {
        /** a category value (taxonomy URI and value) of the artifact */
        CATEGORY,
        /** the artifact type (sdm name) */
        RESOURCE_TYPE
    }

    /**
     * How the value is compared; <code>null</code> means IS.
     */
    public enum Operator {
        IS,
        NOT
    }

    private ConditionCategory category;
    private Operator operator;
    private String taxUri;
    private String value;

    public ConditionCategory getCategory() {
        return category;
    }

    public void setCategory(ConditionCategory category) {
        this.category = category;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    /**
     * @return taxonomy URI of a CATEGORY condition
     */
    public String getTaxUri() {
        return taxUri;
    }

    public void setTaxUri(String taxUri) {
        this.taxUri = taxUri;
    }

    /**
     * @return artifact type sdm name (RESOURCE_TYPE) or category value (CATEGORY)
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultAceCondition)) {
            return false;
        }
        DefaultAceCondition other = (DefaultAceCondition) o;
        return category == other.category && effectiveOperator() == other.effectiveOperator()
                && eq(taxUri, other.taxUri) && eq(value, other.value);
    }

    public int hashCode() {
        int h = category == null ? 0 : category.hashCode();
        h = 31 * h + effectiveOperator().hashCode();
        h = 31 * h + (taxUri == null ? 0 : taxUri.hashCode());
        return 31 * h + (value == null ? 0 : value.hashCode());
    }

    public String toString() {
        return category + " " + effectiveOperator() + " " + (taxUri == null ? "" : taxUri + "#") + value;
    }

    private Operator effectiveOperator() {
        return operator == null ? Operator.IS : operator;
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
