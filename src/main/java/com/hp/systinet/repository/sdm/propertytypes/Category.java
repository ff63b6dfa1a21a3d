package com.hp.systinet.repository.sdm.propertytypes;

import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

/**
 * Category value: a value of a taxonomy identified by its URI, with the key name and key value.
 * Equal when taxonomy URI, name and value are equal.
 */
public class Category implements SinglePropertyValue {
    private static final long serialVersionUID = -4418273650391845710L;

    private String taxonomyURI;
    private String name;
    private String val;

    public Category() {
    }

    public Category(String taxonomyURI, String name, String val) {
        this.taxonomyURI = taxonomyURI;
        this.name = name;
        this.val = val;
    }

    public String getTaxonomyURI() {
        return taxonomyURI;
    }

    public void setTaxonomyURI(String taxonomyURI) {
        this.taxonomyURI = taxonomyURI;
    }

    public String getName() {
        return name;
    }

    public String getVal() {
        return val;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Category)) {
            return false;
        }
        Category c = (Category) o;
        return eq(taxonomyURI, c.taxonomyURI) && eq(name, c.name) && eq(val, c.val);
    }

    public int hashCode() {
        int h = (taxonomyURI != null) ? taxonomyURI.hashCode() : 0;
        h = 31 * h + (name != null ? name.hashCode() : 0);
        h = 31 * h + (val != null ? val.hashCode() : 0);
        return h;
    }

    public String toString() {
        return taxonomyURI + "#" + name + "=" + val;
    }

    private static boolean eq(Object a, Object b) {
        return (a == null) ? b == null : a.equals(b);
    }
}
