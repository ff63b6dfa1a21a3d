package com.hp.systinet.persistence.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the column aliases of a native query's select list, in their order.
 */
public class QueryScalarHelper {

    private final List<String> aliases = new ArrayList<String>();

    public void addAlias(final String alias) {
        aliases.add(alias);
    }

    public List<String> getAliases() {
        return Collections.unmodifiableList(aliases);
    }
}
