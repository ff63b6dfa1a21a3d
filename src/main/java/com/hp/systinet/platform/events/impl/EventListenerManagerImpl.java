/*
 * Keeps the repository event listeners and sorts them into per-event-type lists for the PRE and
 * POST placements, using each class's EventListenerDescriptor annotation, then orders each list
 * into a call chain. init fills these maps from the injected listeners, makes the
 * preceding/following id links two-way, and builds every chain. registerListener and
 * unregisterListener update the same maps and rebuild the chains they affect. A chain puts each
 * listener after the listeners it names as preceding, and among the listeners free to go it puts
 * lower priority values first; a cycle vetoes the build. callEventListeners walks the chain for an
 * event's type and placement and passes each listener's returned event to the next.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.platform.EventListenerManager;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.repository.events.EventListener;
import com.hp.systinet.repository.events.EventListenerDescriptor;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.events.SdmModelType;
import com.hp.systinet.repository.exceptions.EventVetoException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EventListenerManagerImpl implements EventListenerManager {
    private static final Log logger = LogFactory.getLog(EventListenerManagerImpl.class);
    /**
     * Spring injects this list when listener beans exist; otherwise init replaces null with an
     * empty list.
     */
    @Autowired(required = false)
    private List<EventListener> eventListeners;     // listeners are all listeners registered by event registry
    /**
     * Index from listener id to listener, used for the duplicate-id check and to resolve ids named
     * in preceding/following lists.
     */
    HashMap<String, EventListener> hashEventListeners = new HashMap<String, EventListener>();
    /**
     * init puts an empty list for every EventType, so later get(eventType) calls here and in
     * postEventListeners find a list.
     */
    HashMap<EventType, List<EventListener>> preEventListeners = new HashMap<EventType, List<EventListener>>();     // Event Listener Types == EventType. A listener can be in multiple event types
    HashMap<EventType, List<EventListener>> postEventListeners = new HashMap<EventType, List<EventListener>>();
    HashMap<EventType, List<EventListener>> preChains = new HashMap<EventType, List<EventListener>>();      // connections of listeners for an event type. First listener to be called is element 0, last is last element
    /**
     * Same layout as preChains, for POST listeners.
     */
    HashMap<EventType, List<EventListener>> postChains = new HashMap<EventType, List<EventListener>>();
    HashMap<String, String> preArtifactSdmNameKnown = new HashMap<String, String>();
    HashMap<String, String> postArtifactSdmNameKnown = new HashMap<String, String>();

    /**
     * Register listener
     * @param listener, listener to be registered
     */
    public void registerListener(EventListener listener){
        // The id and annotation checks run before anything is changed, so a vetoed listener leaves
        // all structures as they were.
        consistenceTests(listener);
        // Relies on init having run, which guarantees a non-null list.
        eventListeners.add(listener);
        addListenerToInternalStructures(listener);
        // Mirrors only this listener's own declared ids onto the listeners they name, which must
        // already be indexed.
        fillInverseRelations(listener);
        try {
            // Rebuilds only the chains of event types whose lists now hold this listener.
            rebuildChains(listener);
        } catch (EventVetoException e) {
            // a cycle: the listener is not registered
            unregisterListener(listener);
            throw e;
        }
    }

    public void unregisterListener(EventListener listener){
        // List.remove drops the first element equal to the listener.
        eventListeners.remove(listener);
        removeListenerFromInternalStructures(listener);
        // Every chain is rebuilt, because the listener may have been in any type's list.
        rebuildChains(null);
    }

    public void unregisterAllListeners(){
        // With the list set to null, init starts from a fresh empty list, so the injected
        // listeners are dropped and only later registerListener calls add new ones.
        eventListeners = null;
        hashEventListeners.clear();
        preEventListeners.clear();
        postEventListeners.clear();
        preChains.clear();
        postChains.clear();
        preArtifactSdmNameKnown.clear();
        postArtifactSdmNameKnown.clear();
        // Recreates the empty per-type lists and builds an empty chain for every type.
        init();
    }


    /**
     * log current state of event listeners
     */
    private void logListeners(){
        if (! logger.isDebugEnabled()) return;

        int i = 0;
        String EVENT_ID = "listenerId";
        String EVENT_PLACEMENT = "eventPlacement";
        String EVENT_TYPE = "eventType";

        // One debug line per listener: id, class, placement and its comma-joined types; an empty
        // types array prints as "()".
        for (EventListener el : eventListeners){
            i++;
            EventType[] eventTypes = el.getClass().getAnnotation(EventListenerDescriptor.class).types();
            String types = null;
            for (EventType et : eventTypes){
                if (types == null){
                    types = et.toString();
                } else {
                    types += "," + et.toString();
                }
            }
            if (types == null) types = "";

            EventPlacement ep = el.getClass().getAnnotation(EventListenerDescriptor.class).placement();

            String eventListenerInfo = "(" + EVENT_ID + "=" + el.getId() + ")" + ":" + el.getClass() + ":" + ep.toString() + ":" + "("+types+")";
            logger.debug(eventListenerInfo);
        }

        // Then one line per placement and type, with chain ids in call order, for example
        // "(eventPlacement=PRE,eventType=GET):a,b".
        List<EventPlacement> lep = Arrays.asList(EventPlacement.PRE, EventPlacement.POST);

        for (EventPlacement ep : lep){
            HashMap<EventType,List<EventListener>> chains = null;
            if (ep.equals(EventPlacement.PRE)){
                chains = preChains;
            } else {
                chains = postChains;
            }
            for (EventType et : chains.keySet()){
                List<EventListener> list = chains.get(et);
                String chain = null;
                for (EventListener el: list){
                    if (chain == null) {
                        chain = el.getId();
                    } else {
                        chain += "," + el.getId();
                    }

                }
                if (chain == null) chain = "";

                String eventListenerInfo = "(" +
                        EVENT_PLACEMENT + "=" + ep.toString() +
                        ","+
                        EVENT_TYPE + "=" + et.toString() +
                        ")" +
                        ":" + chain;
                logger.debug(eventListenerInfo);
            }
        }


    }

    /**
     * Initializes the internal structures and chains from the registered listeners
     */
    public void init() {
        if (eventListeners == null){
            eventListeners = new ArrayList<EventListener>();
        }


        // Empty lists for every type must exist before listeners are added, because
        // addListenerToInternalStructures calls get(...).add with no null check.
        for (EventType eventType : EventType.values()) {
            preEventListeners.put(eventType, new ArrayList<EventListener>());
            postEventListeners.put(eventType, new ArrayList<EventListener>());
        }

        // Injected listeners do not go through consistenceTests; a repeated id replaces the
        // earlier entry in hashEventListeners.
        for (EventListener eventListener : eventListeners) {
            addListenerToInternalStructures(eventListener);
        }
        // Links are filled only after every listener is indexed, because ids are resolved through
        // hashEventListeners and ids that are not found are skipped.
        fillInverseRelations();
        // Passing null rebuilds every type; a cycle throws EventVetoException out of init.
        rebuildChains(null);
        logListeners();
    }

    // private methods

    private void consistenceTests(EventListener eventListener) throws EventVetoException {

        if (eventListener.getId() == null) {
            throw new EventVetoException(new L10nRepository("id_of_listener_is_null").arg(eventListener.getId()));
        }
        if (hashEventListeners.containsKey(eventListener.getId())){
            throw new EventVetoException(new L10nRepository("duplicate_id_of_listener").arg(eventListener.getId()));
        }
        if (eventListener.getClass().getAnnotation(EventListenerDescriptor.class) == null){
            throw new EventVetoException(new L10nRepository("missing_eventTypes_annotation").arg(eventListener.getClass().getName()));
        }
    }

    /**
     * Assumes the class carries the annotation, which consistenceTests checks for registered
     * listeners.
     */
    private void addListenerToInternalStructures(EventListener listener){

        hashEventListeners.put(listener.getId(), listener);

        EventType[] eventTypes = listener.getClass().getAnnotation(EventListenerDescriptor.class).types();
        // A null or empty types array means the listener joins every EventType. POST placement
        // goes to the post lists and any other placement goes to the pre lists; for example types
        // {GET, FIND} with PRE adds the listener to the pre lists of GET and FIND.
        if (eventTypes != null && eventTypes.length > 0){
            for (EventType eventType : eventTypes) {
                if (listener.getClass().getAnnotation(EventListenerDescriptor.class).placement() == EventPlacement.POST){
                    postEventListeners.get(eventType).add(listener);
                } else {
                    preEventListeners.get(eventType).add(listener);
                }
            }
        } else {
            for (EventType eventType : EventType.values()) {
                if (listener.getClass().getAnnotation(EventListenerDescriptor.class).placement() == EventPlacement.POST){
                    postEventListeners.get(eventType).add(listener);
                } else {
                    preEventListeners.get(eventType).add(listener);
                }
            }
        }
    }

    private void removeListenerFromInternalStructures(EventListener listener){

        hashEventListeners.remove(listener.getId());

        // remove from all internal arrays
        Iterator<EventType> preKeys = preEventListeners.keySet().iterator();
        while (preKeys.hasNext()){
            List<EventListener> eventListeners = preEventListeners.get(preKeys.next());
            eventListeners.remove(listener);
        }
        Iterator<EventType> postKeys = postEventListeners.keySet().iterator();
        while (postKeys.hasNext()){
            List<EventListener> eventListeners = postEventListeners.get(postKeys.next());
            eventListeners.remove(listener);
        }
    }

    private void fillInverseRelations(){
        for (EventListener eventListener : eventListeners){
            fillInverseRelations(eventListener);
        }
    }

    /**
     * Each id in this listener's following list gains this id in the named listener's preceding
     * list, and the reverse, creating the list when null and never adding an id twice. For
     * example, A following [B] makes B's preceding list contain "A". Ids with no registered
     * listener are ignored.
     */
    private void fillInverseRelations(EventListener eventListener){
        if (eventListener.getFollowingEventListeners() != null){

            for (String id : eventListener.getFollowingEventListeners()){
                EventListener inverseEventListener = hashEventListeners.get(id);
                if (inverseEventListener == null) continue;

                if (inverseEventListener.getPrecedingEventListeners() == null){
                    inverseEventListener.setPrecedingEventListeners(new ArrayList<String>());
                }
                if (! inverseEventListener.getPrecedingEventListeners().contains(eventListener.getId())) {
                    inverseEventListener.getPrecedingEventListeners().add(eventListener.getId());
                }
            }
        }

        if (eventListener.getPrecedingEventListeners() != null){

            for (String id : eventListener.getPrecedingEventListeners()){
                EventListener inverseEventListener = hashEventListeners.get(id);
                if (inverseEventListener == null) continue;

                if (inverseEventListener.getFollowingEventListeners() == null){
                    inverseEventListener.setFollowingEventListeners(new ArrayList<String>());
                }
                if (! inverseEventListener.getFollowingEventListeners().contains(eventListener.getId())) {
                    inverseEventListener.getFollowingEventListeners().add(eventListener.getId());
                }
            }
        }

    }

    /**
     * Rebuilds the chains of the event types containing the listener, or all chains if listener is null
     */
    private void rebuildChains(EventListener listener){

        for (EventType eventType : EventType.values()){
            // preChains
            if (listener == null || (preEventListeners.get(eventType).contains(listener))){
                preChains.remove(eventType);
                List<EventListener> preChain = rebuildChain(preEventListeners.get(eventType));
                preChains.put(eventType, preChain);
            }
            // postChains
            if (listener == null || (postEventListeners.get(eventType).contains(listener))){
                postChains.remove(eventType);
                List<EventListener> postChain = rebuildChain(postEventListeners.get(eventType));
                postChains.put(eventType, postChain);
            }
        }
    }

    /**
     * Builds the chain by repeated selection. In each round it scans the remaining listeners,
     * keeps those whose preceding ids name no listener still remaining, and takes the lowest
     * getPriority. With A (priority 5) and B (priority 1, preceding [A]), round one can only take
     * A and round two takes B. The comparison is strict, so on equal priorities the first one in
     * HashMap iteration order wins.
     */
    private List<EventListener> rebuildChain(List<EventListener> eventListeners){
        List<EventListener> returnChain = new ArrayList<EventListener>();
        // Keyed by id, so the set shrinks as listeners are placed; listeners sharing an id
        // collapse into one entry.
        HashMap<String, EventListener> copyEventListeners = new HashMap<String, EventListener>();
        for (EventListener eventListener : eventListeners){
            copyEventListeners.put(eventListener.getId(), eventListener);
        }

        while (copyEventListeners.size() > 0){
            Iterator<String> keys = copyEventListeners.keySet().iterator();

            int minPriority = Integer.MAX_VALUE;
            EventListener minEventListener = null;
            while (keys.hasNext()) {
                EventListener eventListener = copyEventListeners.get(keys.next());

                if (eventListener.getPrecedingEventListeners() == null){
                    if (minPriority > eventListener.getPriority()){
                        minPriority = eventListener.getPriority();
                        minEventListener = eventListener;
                    }
                } else {
                    boolean existsPrecender = false;
                    for (String id : eventListener.getPrecedingEventListeners()) {
                        EventListener precendingEventListener = hashEventListeners.get(id);
                        // A preceding id that is unknown or already placed in the chain does not
                        // block the listener.
                        if (precendingEventListener != null && copyEventListeners.containsKey(precendingEventListener.getId())) {
                            existsPrecender = true;
                        }
                    }
                    if (! existsPrecender){
                        if (minPriority > eventListener.getPriority()){
                            minPriority = eventListener.getPriority();
                            minEventListener = eventListener;
                        }
                    }
                }
            }

            // If listeners remain but none is free, their preceding links form a cycle, for
            // example A preceding B and B preceding A.
            if (minEventListener == null){
                throw new EventVetoException(new L10nRepository("detect_cycle"));
            }

            copyEventListeners.remove(minEventListener.getId());
            returnChain.add(minEventListener);
        }
        return returnChain;
    }

    public List<EventListener> getEventListenerChain(EventType eventType, EventPlacement eventPlacement){
        // Any placement other than POST reads the pre chains. The stored list itself is returned,
        // and it is null if no chain was built for the type.
        if (eventPlacement.equals(EventPlacement.POST)){
            return postChains.get(eventType);
        } else {
            return preChains.get(eventType);
        }
    }

    /**
     * Calls the listeners of the event's chain that apply to the artifact and are not disabled
     * @param repositoryEvent event passed through the chain
     * @return event returned by the last called listener
     */
    public RepositoryEvent callEventListeners(RepositoryEvent repositoryEvent, String artifactSdmModel, Set<String> disabledEvents) {

        // Holds the event passed along the chain; with no chain, or no listener called, the input
        // event is returned.
        RepositoryEvent retVal = repositoryEvent;

        // The chain is chosen by the event's own type and placement.
        List<EventListener> chain = getEventListenerChain(repositoryEvent.getType(), repositoryEvent.getPlacement());

        if (chain != null) {
            for (EventListener el : chain){
                //calculate sdmModels of artifacts for which the event listener is intended and if is called
                String[] sdmNames = el.getClass().getAnnotation(EventListenerDescriptor.class).artifactSdmNames();
                List<SdmModelType> sdmModels = Arrays.asList(el.getClass().getAnnotation(EventListenerDescriptor.class).sdmModels());

                boolean isCall = false;
                // With no artifact model given, every listener passes the model step.
                if (artifactSdmModel == null){
                    isCall = true;
                } else {
                    // "public" and "sys" map to PUBLIC and SYSTEM; any model whose toString equals
                    // the given string also matches.
                    if (artifactSdmModel.equals("public") && sdmModels.contains(SdmModelType.PUBLIC)){
                        isCall = true;
                    }
                    if (artifactSdmModel.equals("sys") && sdmModels.contains(SdmModelType.SYSTEM)){
                        isCall = true;
                    }
                    for (SdmModelType smt : sdmModels){
                        if (smt.toString().equals(artifactSdmModel)){
                            isCall = true;
                        }
                    }
                }
                // When artifactSdmNames is set, it overrides the model decision: the listener is
                // called only if the event's sdm name is in the list. An event with a null sdm
                // name skips such listeners. For example, a listener naming {"personArtifact"}
                // runs for sdm name "personArtifact" whatever the model is.
                if (sdmNames == null || sdmNames.length <= 0){
                    // nothing, just keep sdmModel value
                } else {
                    isCall = false;
                    if (repositoryEvent.getSdmName() != null){
                        for (String sdmName : sdmNames){
                             if (sdmName.equals(repositoryEvent.getSdmName())){
                                 isCall = true;
                             }
                        }
                    }
                }

                // A disabled listener id overrides every other check.
                if (disabledEvents != null && disabledEvents.contains(el.getId())){
                    isCall = false;
                }

                if (isCall){
                    // Each called listener gets the previous listener's result; an exception from
                    // onEvent ends the walk and propagates.
                    retVal = el.onEvent(retVal);
                }
            }
        }

        return retVal;
    }

    public List<EventListener> getEventListeners() {
        // Returns the live list held by the manager.
        return eventListeners;
    }

    public void setEventListeners(List<EventListener> eventListeners) {
        this.eventListeners = eventListeners;
    }
}
