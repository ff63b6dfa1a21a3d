// Stand-in for com.systinet.utils.rdbms.HandlerFactory of the Systinet registry's database template layer
// (outside this program). Handlers are registered explicitly (e.g. from the Spring context) instead of being
// loaded from the registry's configuration.
package com.systinet.utils.rdbms;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of database handlers, looked up by the name of the handler interface.
 */
public final class HandlerFactory {
    private static final Map<String, Object> handlers = new ConcurrentHashMap<String, Object>();

    private HandlerFactory() {
    }

    /**
     * Registers the handler for the given class name, replacing any previous one.
     */
    public static void register(String className, Object handler) {
        handlers.put(className, handler);
    }

    /**
     * Returns the handler registered for the given class name.
     *
     * @throws RdbmsCoreException when no handler is registered for it
     */
    public static Object getInstance(String className) throws RdbmsCoreException {
        Object handler = className == null ? null : handlers.get(className);
        if (handler == null) {
            throw new RdbmsCoreException("No handler registered for " + className);
        }
        return handler;
    }
}
