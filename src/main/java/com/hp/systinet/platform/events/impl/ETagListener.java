/*
 * Receives create, update, delete, undelete, set-property and move-to-domain events after they
 * happen, and hands each one to the ETagListenerImpl set through setETagListenerImpl; init and
 * destroy only log.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.repository.events.EventListenerAbstract;
import com.hp.systinet.repository.events.EventListenerDescriptor;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RepositoryEvent;
import com.hp.systinet.repository.exceptions.RepositoryException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@EventListenerDescriptor(types = {EventType.CREATE, EventType.UPDATE,
        EventType.DELETE, EventType.UNDELETE, EventType.SET_PROPERTY,
        EventType.MOVE_TO_DOMAIN}, placement = EventPlacement.POST)
public class ETagListener extends EventListenerAbstract {
    ETagListenerImpl eTagListenerImpl;
    static Log log = LogFactory.getLog(ETagListener.class.getName());

    public void init(){
        log.debug("eTagListener.init");
    }

    public void destroy(){
        log.debug("eTagListener.destroy");
    }

    // The event returned by the delegate becomes this listener's result; if no delegate has been
    // set, this call throws NullPointerException.
    public RepositoryEvent onEvent(RepositoryEvent event) throws RepositoryException {
        return eTagListenerImpl.commonHandleEvent(event);
    }

    public void setETagListenerImpl(ETagListenerImpl tagListenerImpl) {
        eTagListenerImpl = tagListenerImpl;
    }
}
