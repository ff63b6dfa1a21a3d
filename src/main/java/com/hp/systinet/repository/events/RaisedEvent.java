package com.hp.systinet.repository.events;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a repository service method that raises an event of the given type; read by reflection by the event and
 * audit aspects.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RaisedEvent {

    /**
     * @return type of the event raised by the method
     */
    EventType type();
}
