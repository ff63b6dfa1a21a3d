/*
 * Wraps the ChangePropertyInfoImpl constructor so that callers obtain property change summaries
 * through the ChangePropertyInfoFactory interface; all diffing happens in that constructor.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.repository.events.ChangePropertyInfo;
import com.hp.systinet.repository.events.ChangePropertyInfoFactory;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.PropertyValue;

public class ChangePropertyInfoFactoryImpl implements ChangePropertyInfoFactory {
	public ChangePropertyInfo create (PropertyDescriptor propertyDescriptor,
			PropertyValue oldVal,PropertyValue newVal) {
		return new ChangePropertyInfoImpl(propertyDescriptor, oldVal, newVal);
	}

}
