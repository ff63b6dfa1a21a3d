package com.hp.systinet.persistence.query;

import java.util.LinkedHashMap;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.type.StringType;

/**
 * Collects the named parameters of a query while its text is built and binds them to the query afterwards.
 */
public class NamedQueryParameterHelper {

    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

    /**
     * Registers the value under the name (made unique by a numeric suffix if already taken) and returns the
     * name to use in the query text after a colon.
     */
    public String addParameter(final String name, final Object value) {
        String uniqueName = name;
        int counter = 2;
        while (parameters.containsKey(uniqueName)) {
            uniqueName = name + "_" + counter;
            counter++;
        }
        parameters.put(uniqueName, value);
        return uniqueName;
    }

    /** Binds every registered parameter to the query; strings and nulls are bound as strings. */
    @SuppressWarnings("rawtypes")
    public void applyParameters(final Query query) {
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            Object value = parameter.getValue();
            if (value == null || value instanceof String) {
                query.setParameter(parameter.getKey(), value, StringType.INSTANCE);
            } else {
                query.setParameter(parameter.getKey(), value);
            }
        }
    }
}
