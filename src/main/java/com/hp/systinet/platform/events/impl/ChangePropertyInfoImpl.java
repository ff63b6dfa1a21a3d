/*
 * Computes, at construction, how a property differs between an old and a new value, as the values
 * added and the values removed. Multi-valued properties are compared element by element with
 * equals, and single-valued ones as whole values. The result lives in propertyChanged and the two
 * lists, which are read through the getters. The setters replace single fields without recomputing
 * the others.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.repository.events.ChangePropertyInfo;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ChangePropertyInfoImpl implements ChangePropertyInfo {
    private String propertyName;
    private boolean propertyChanged = false;
    private PropertyValue newValue;
    private PropertyValue oldValue;
    /**
     * Set only by the constructor: old values left without an equal match in the new value, and
     * below it new values left without a match in the old one.
     */
    List<SinglePropertyValue> removedValues;
    List<SinglePropertyValue> addedValues;

    public boolean isPropertyChanged() {
        return propertyChanged;
    }

    public ChangePropertyInfoImpl(PropertyDescriptor propertyDescriptor,
                                  PropertyValue oldValue, PropertyValue newValue) {
        this.propertyName = propertyDescriptor.getSdmName();
        this.newValue = newValue;
        this.oldValue = oldValue;

        // Cardinality decides whether the values are cast to MultiplePropertyValue or to
        // SinglePropertyValue below.
        if (propertyDescriptor.getPropertyCardinality().isMultiple()) {
        	
        	// A null new value counts as an empty list, so every old value shows up as removed.
        	if (newValue != null){
        		if (propertyDescriptor.isRelationship()){
        			//relationship values may contain duplicates, keep each value only once
        			HashSet<SinglePropertyValue> relSet = new HashSet<SinglePropertyValue>(((MultiplePropertyValue) newValue).getValues());
        			if (newValue != null)
        				((MultiplePropertyValue)newValue).setValues(new ArrayList<SinglePropertyValue>(relSet));
        		}
        		
        		// Copied so that the removals below leave the list held by newValue untouched.
        		addedValues = new ArrayList<SinglePropertyValue>(((MultiplePropertyValue) newValue).getValues());
        	}
        	else{
        		addedValues = new ArrayList<SinglePropertyValue>();
        	}
        	List<SinglePropertyValue> oldSingleValues;
            if (oldValue != null){
            	oldSingleValues = new ArrayList<SinglePropertyValue>(((MultiplePropertyValue) oldValue).getValues());
            	removedValues = new ArrayList<SinglePropertyValue>(((MultiplePropertyValue) oldValue).getValues());
            }
            else {
            	oldSingleValues = new ArrayList<SinglePropertyValue>();
            	removedValues = new ArrayList<SinglePropertyValue>();
            }

            // Each old element cancels one equal element from both lists, so duplicates count
            // separately: old [a, b, a] and new [a, c] give added [c] and removed [b, a], since
            // the second a finds no match left.
            for (SinglePropertyValue oldSpv: oldSingleValues){
                if (addedValues.contains(oldSpv)){
                	addedValues.remove(oldSpv);
                    removedValues.remove(oldSpv);
                }            	
            }
            if (removedValues.size()>0 || addedValues.size()>0){
                propertyChanged = true;
            }
        } else {
            removedValues = new ArrayList<SinglePropertyValue>();
            addedValues = new ArrayList<SinglePropertyValue>();

            // Both null means unchanged; otherwise the null checks ahead of equals ensure it is
            // only called when both values exist.
            if (newValue == null && oldValue == null) {
                propertyChanged = false;
            } else if ((newValue == null && oldValue != null)
                    || ((newValue != null) && (oldValue == null))
                    || !newValue.equals(oldValue)) {
                propertyChanged = true;
                
                // A null side adds nothing, so a cleared value yields only a removal and a first
                // value only an addition.
                if (oldValue != null) {
                    removedValues.add((SinglePropertyValue)oldValue);
                }
                if (newValue != null) {
                    addedValues.add((SinglePropertyValue)newValue);
                }
            } 
        }
    }

    public PropertyValue getNewValue() {
        return newValue;
    }

    public void setNewValue(PropertyValue newValue) {
        this.newValue = newValue;
    }

    public PropertyValue getOldValue() {
        return oldValue;
    }

    public void setOldValue(PropertyValue oldValue) {
        this.oldValue = oldValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
    

    public List<SinglePropertyValue> getRemovedValues() {
		return removedValues;
	}

	public void setRemovedValues(List<SinglePropertyValue> removedValues) {
		this.removedValues = removedValues;
	}

	public List<SinglePropertyValue> getAddedValues() {
		return addedValues;
	}

	public void setAddedValues(List<SinglePropertyValue> addedValues) {
		this.addedValues = addedValues;
	}
}
