package com.hp.systinet.platform;

/**
 * Marker interface for event launcher beans.
 */
public interface EventLuncher {

}
