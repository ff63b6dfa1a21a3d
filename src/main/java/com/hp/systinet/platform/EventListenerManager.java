package com.hp.systinet.platform;

import com.hp.systinet.repository.events.EventListener;

/**
 * Event listener manager interface.
 *
 */
public interface EventListenerManager {

    /**
     * Registers event listener.
     *
     * @param listener event listener to be registered
     */
    void registerListener(EventListener listener);

    /**
     * Unregisters event listener.
     * @param listener event listener to be unregistered
     */
    void unregisterListener(EventListener listener);

}
