package com.hp.systinet.platform.sdm.impl;

import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.UUID;

/**
 * Creates property values: fresh artifact uuids are random UUID strings.
 */
public class ValuesFactoryImpl implements ValuesFactory {

    public Uuid newUuid() {
        return new Uuid(UUID.randomUUID().toString());
    }
}
