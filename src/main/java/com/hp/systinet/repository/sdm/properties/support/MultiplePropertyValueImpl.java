package com.hp.systinet.repository.sdm.properties.support;

import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain multiple property value: a list of single values, equal when the lists are equal.
 */
public class MultiplePropertyValueImpl implements MultiplePropertyValue {
    private static final long serialVersionUID = 6240915238749108823L;

    private List<SinglePropertyValue> values;

    public MultiplePropertyValueImpl() {
        this.values = new ArrayList<SinglePropertyValue>();
    }

    public MultiplePropertyValueImpl(List<? extends SinglePropertyValue> values) {
        this.values = new ArrayList<SinglePropertyValue>();
        if (values != null) {
            this.values.addAll(values);
        }
    }

    public List<SinglePropertyValue> getValues() {
        return values;
    }

    public void setValues(List<SinglePropertyValue> values) {
        this.values = (values != null) ? values : new ArrayList<SinglePropertyValue>();
    }

    public void add(SinglePropertyValue value) {
        values.add(value);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MultiplePropertyValueImpl)) {
            return false;
        }
        return values.equals(((MultiplePropertyValueImpl) o).values);
    }

    public int hashCode() {
        return values.hashCode();
    }

    public String toString() {
        return values.toString();
    }
}
