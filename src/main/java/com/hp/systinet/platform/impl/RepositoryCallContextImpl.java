/*
 * Keeps call context per thread: a key/value map and a set of disabled event handler ids, each
 * held in a ThreadLocal owned by this instance. Every public method first calls init, which
 * creates the current thread's map and set on first use, so no call sees null. Nothing here clears
 * the ThreadLocals, so entries stay with the thread until removed by key or id.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.repository.structures.RepositoryCallContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RepositoryCallContextImpl implements RepositoryCallContext {

    private ThreadLocal <Map <String, Object>> repositoryCallContextData = new ThreadLocal<Map<String, Object>> ();
    private ThreadLocal <Set <String>> disabledEvents= new ThreadLocal<Set<String>> ();

    private void init(){
        if (repositoryCallContextData.get() == null)
            repositoryCallContextData.set(new HashMap <String, Object> ());
        if (disabledEvents.get() == null)
            disabledEvents.set(new HashSet<String>());
    }

    public void disableEventHandlers(List<String> eventHandlerIds) {
        init();
        for(String id : eventHandlerIds)
                disabledEvents.get().add(id);
    }

    public void enableEventHandlers(List<String> eventHandlerIds) {
        init();
        for(String id : eventHandlerIds)
                disabledEvents.get().remove(id);
    }

    public Object get(String key) {
        init();
        return repositoryCallContextData.get().get(key);
    }

    public Object put(String key, Object value) {
        init();
        return repositoryCallContextData.get().put(key, value);
    }

    public Object remove(String key) {
        init();
        return repositoryCallContextData.get().remove(key);
    }

    /**
     * Returns the thread's live map, so changes made through it are seen by later get calls on the
     * same thread.
     */
    public Map<String, Object> getRepositoryCallContextData(){
        init();
        return repositoryCallContextData.get();
    }

    public Set <String> getDisabledEvents(){
        init();
        return disabledEvents.get();
    }
}
