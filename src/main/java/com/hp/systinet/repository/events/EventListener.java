package com.hp.systinet.repository.events;

import com.hp.systinet.repository.exceptions.RepositoryException;

import java.util.List;

/**
 * Listener of repository events. Listeners of one event type are chained: a listener is called after those it
 * follows and before those it precedes, otherwise lower priority first.
 */
public interface EventListener {

    /**
     * @return unique id of the listener
     */
    String getId();

    /**
     * @return priority of the listener; lower values are called first
     */
    int getPriority();

    /**
     * @return ids of the listeners to be called after this one, or null
     */
    List<String> getFollowingEventListeners();

    /**
     * @param followingEventListeners ids of the listeners to be called after this one
     */
    void setFollowingEventListeners(List<String> followingEventListeners);

    /**
     * @return ids of the listeners to be called before this one, or null
     */
    List<String> getPrecedingEventListeners();

    /**
     * @param precedingEventListeners ids of the listeners to be called before this one
     */
    void setPrecedingEventListeners(List<String> precedingEventListeners);

    /**
     * Handles the event.
     * @param event the event
     * @return the event passed to the next listener
     * @throws RepositoryException to stop the operation (EventVetoException vetoes it)
     */
    RepositoryEvent onEvent(RepositoryEvent event) throws RepositoryException;
}
