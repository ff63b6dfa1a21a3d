package com.hp.systinet.platform.acl;

import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.security.acl.DefaultAceCondition;
import com.hp.systinet.security.acl.DefaultAceConditionFilter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.hp.systinet.localization.LocalizedRuntimeException;
import org.springframework.beans.factory.annotation.Required;

/**
 * Turns RESOURCE_TYPE conditions into the set of artifact type sdm names they allow.
 */
class ArtifactTypeConditionAnalyzer {
    private ArtifactRegistry artifactRegistry;

    @Required
    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    public Set<String> getArtifactTypes(Iterable<DefaultAceCondition> conditions) {
        Validate.notNull(conditions);
        // Conditions of any other category are ignored here.
        List<DefaultAceCondition> artifactTypeConditions = DefaultAceConditionFilter.filterConditions(conditions, DefaultAceCondition.ConditionCategory.RESOURCE_TYPE);
        Set<String> result = new HashSet<String>();
        // The first condition seeds the result and each later one is intersected with it, so
        // conditions combine with AND. With no RESOURCE_TYPE condition, the result is an empty
        // set, not all types. For example, IS x giving {x, y} combined with NOT z (z having no
        // children) gives {x, y} minus z, which is {x, y}.
        boolean firstRun = true;

        for(DefaultAceCondition condition : artifactTypeConditions) {
            Set<String> conditionResult = analyzeCondition(condition);

            if(firstRun) {
                // The result aliases the condition's set, and retainAll then changes that set.
                // This is harmless because every analyze path builds a new HashSet.
                result = conditionResult;
                firstRun = false;
            }
            else {
                result.retainAll(conditionResult);
            }
        }

        return result;
    }

    private Set<String> analyzeCondition(DefaultAceCondition condition) {
        String value = condition.getValue();
        DefaultAceCondition.Operator operator = condition.getOperator();
        ArtifactDescriptor descriptor = artifactRegistry.getArtifactDescriptor(value);

        // An unknown type name fails the whole computation instead of being skipped.
        if(descriptor == null) {
            throw new LocalizedRuntimeException(L10nRepository.getMessage("invalid_artifact_type", value));
        }
        return analyzeDescriptor(descriptor, operator);
    }

    private Set<String> analyzeDescriptor(ArtifactDescriptor descriptor, DefaultAceCondition.Operator operator) {
        // A null operator is treated the same as IS.
        if(operator == null || operator == DefaultAceCondition.Operator.IS) {
            return analyzeChildDescriptors(descriptor);
        }
        else if(operator == DefaultAceCondition.Operator.NOT) {
            return analyzeNegatedDescriptors(descriptor);
        }
        else {
            throw new LocalizedRuntimeException(L10nRepository.getMessage("unsupported_operator", operator));
        }
    }

    /**
     * The result holds the type itself plus whatever getChildrenArtifacts returns. A null children
     * set is tolerated.
     */
    private static Set<String> analyzeChildDescriptors(ArtifactDescriptor descriptor) {
        Set<String> result = new HashSet<String>();
        result.add(descriptor.getSdmName());
        Set<ArtifactDescriptor> childArtifacts = descriptor.getChildrenArtifacts();

        if(childArtifacts != null) {
            for(ArtifactDescriptor childDescriptor : childArtifacts) {
                result.add(childDescriptor.getSdmName());
            }
        }

        return result;
    }

    /**
     * Complement of the type and its children over every registered descriptor.
     */
    private Set<String> analyzeNegatedDescriptors(ArtifactDescriptor descriptor) {
        Set<String> result = getAllArtifactTypes();
        Set<String> childArtifactTypes = analyzeChildDescriptors(descriptor);
        result.removeAll(childArtifactTypes);
        return result;
    }

    private Set<String> getAllArtifactTypes() {
        Set<String> artifactTypes = new HashSet<String>();
        List<ArtifactDescriptor> descriptors = artifactRegistry.enumerateArtifactDescriptors();

        for(ArtifactDescriptor descriptor : descriptors) {
            artifactTypes.add(descriptor.getSdmName());
        }

        return artifactTypes;
    }
}
