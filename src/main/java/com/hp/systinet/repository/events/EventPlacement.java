package com.hp.systinet.repository.events;

/**
 * Whether a listener is called before (PRE) or after (POST) the operation.
 */
public enum EventPlacement {
    PRE, POST
}
