package com.hp.systinet.platform;

import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.security.acl.DefaultAce;
import com.hp.systinet.security.acl.DefaultAceCondition;

import java.util.Set;

import org.hp.systinet.localization.LocalizedRuntimeException;

/**
 * Decides whether a default ACE applies to an artifact, from the artifact's types and categories. This is the
 * in-memory counterpart of the SQL built by FindArtifactsQueryBuilder.
 */
public final class DefaultAclMatcherUtil {

    private DefaultAclMatcherUtil() {
    }

    /**
     * Returns true if every condition of the default ACE holds: a RESOURCE_TYPE condition IS (or null operator)
     * holds when the type is among artifactTypes, NOT when it is not; a CATEGORY condition IS holds when the
     * (taxonomy URI, value) is among artifactCategories, NOT when it is not.
     *
     * @param defaultAce the default ACE
     * @param artifactTypes sdm name of the artifact type and of all its super types
     * @param artifactCategories categories of the artifact
     * @return true if the default ACE applies to the artifact
     */
    public static boolean isMatchingDefaultAce(DefaultAce defaultAce, Set<String> artifactTypes,
            Set<CategoryTaxUriValue> artifactCategories) {
        Set<DefaultAceCondition> conditions = defaultAce.getConditions();
        if (conditions == null) {
            return true;
        }
        for (DefaultAceCondition condition : conditions) {
            boolean present;
            DefaultAceCondition.ConditionCategory category = condition.getCategory();
            if (category == DefaultAceCondition.ConditionCategory.RESOURCE_TYPE) {
                present = artifactTypes != null && artifactTypes.contains(condition.getValue());
            } else if (category == DefaultAceCondition.ConditionCategory.CATEGORY) {
                present = artifactCategories != null
                        && artifactCategories.contains(new CategoryTaxUriValue(condition.getTaxUri(),
                                condition.getValue()));
            } else {
                throw new LocalizedRuntimeException(L10nRepository.getMessage("unexpected_condition_type", category));
            }

            DefaultAceCondition.Operator operator = condition.getOperator();
            boolean holds;
            if (operator == null || operator == DefaultAceCondition.Operator.IS) {
                holds = present;
            } else if (operator == DefaultAceCondition.Operator.NOT) {
                holds = !present;
            } else {
                throw new LocalizedRuntimeException(L10nRepository.getMessage("unsupported_operator", operator));
            }
            if (!holds) {
                return false;
            }
        }
        return true;
    }
}
