package com.hp.systinet.security.acl;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects default ACE conditions by their category.
 */
public final class DefaultAceConditionFilter {

    private DefaultAceConditionFilter() {
    }

    /**
     * @param conditions conditions, may be <code>null</code>
     * @param category   wanted category
     * @return the conditions of the category, in iteration order
     */
    public static List<DefaultAceCondition> filterConditions(Iterable<DefaultAceCondition> conditions,
                                                             DefaultAceCondition.ConditionCategory category) {
        List<DefaultAceCondition> result = new ArrayList<DefaultAceCondition>();
        if (conditions != null) {
            for (DefaultAceCondition condition : conditions) {
                if (condition != null && condition.getCategory() == category) {
                    result.add(condition);
                }
            }
        }
        return result;
    }
}
