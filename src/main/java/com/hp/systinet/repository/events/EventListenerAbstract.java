package com.hp.systinet.repository.events;

import com.hp.systinet.repository.exceptions.RepositoryException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of event listeners: holds the id, the priority and the ids of the following and preceding listeners, all
 * set through Spring. Subclasses implement only {@link #onEvent(RepositoryEvent)}.
 */
public abstract class EventListenerAbstract implements EventListener {

    private String id;

    private int priority;

    private List<String> followingEventListeners;

    private List<String> precedingEventListeners;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public List<String> getFollowingEventListeners() {
        return followingEventListeners;
    }

    public void setFollowingEventListeners(List<String> followingEventListeners) {
        this.followingEventListeners = followingEventListeners == null ? null
                : new ArrayList<String>(followingEventListeners);
    }

    public List<String> getPrecedingEventListeners() {
        return precedingEventListeners;
    }

    public void setPrecedingEventListeners(List<String> precedingEventListeners) {
        this.precedingEventListeners = precedingEventListeners == null ? null
                : new ArrayList<String>(precedingEventListeners);
    }

    public abstract RepositoryEvent onEvent(RepositoryEvent event) throws RepositoryException;
}
