package com.hp.systinet.repository.events;

/**
 * Kind of repository operation that raises an event.
 */
public enum EventType {
    GET, FETCH, FIND, GET_DATA, CREATE, UPDATE, DELETE, UNDELETE, PURGE, MOVE_TO_DOMAIN, SET_PROPERTY,
    CHANGE_OWNERSHIP, GET_ACL, ADD_ACL, REMOVE_ACL, UPDATE_ACL
}
