/*
 * Exposes the repository call context of an event handler call.
 */
package com.hp.systinet.platform.events.impl;

import com.hp.systinet.repository.structures.RepositoryCallContext;

public interface EventHandlerCallInfo {
    RepositoryCallContext getRepositoryCallContext();
}
