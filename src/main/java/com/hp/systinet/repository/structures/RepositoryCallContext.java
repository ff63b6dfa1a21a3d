package com.hp.systinet.repository.structures;

import java.util.List;

/**
 * Values and switches that hold for the repository calls of the current thread.
 */
public interface RepositoryCallContext {

    /** Disables the event handlers (listeners) with the given ids for the current thread. */
    void disableEventHandlers(List<String> eventHandlerIds);

    /** Enables again the event handlers (listeners) with the given ids for the current thread. */
    void enableEventHandlers(List<String> eventHandlerIds);

    /** Returns the value stored under the key, or null. */
    Object get(String key);

    /** Stores the value under the key; returns the previous value, or null. */
    Object put(String key, Object value);

    /** Removes the value under the key; returns it, or null. */
    Object remove(String key);
}
