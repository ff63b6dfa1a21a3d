package com.hp.systinet.repository.events;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes when an event listener is called; read by reflection by the event listener manager.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventListenerDescriptor {

    /**
     * @return event types the listener handles; empty means all types
     */
    EventType[] types() default {};

    /**
     * @return whether the listener is called before or after the operation
     */
    EventPlacement placement();

    /**
     * @return sdm names of the artifact types the listener is called for; empty means all types
     */
    String[] artifactSdmNames() default {};

    /**
     * @return sdm models of the artifacts the listener is called for
     */
    SdmModelType[] sdmModels() default {SdmModelType.PUBLIC, SdmModelType.SYSTEM};
}
