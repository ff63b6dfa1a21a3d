package com.hp.systinet.repository.events;

/**
 * SDM model of the artifacts a listener is intended for.
 */
public enum SdmModelType {
    PUBLIC, SYSTEM
}
