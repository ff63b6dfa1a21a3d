/*
 * Selects the default ACL entries that apply to an artifact. It gathers three facts about the
 * artifact: its type names up the extends chain, its own domain id followed by its parent domain
 * ids, and its categories. It then asks AclManager for the default entries of those domains and
 * keeps those that DefaultAclMatcherUtil accepts for the type and category sets. AclManager and
 * DomainService must both be set before findMatchingDefaultAcl is called, although only the
 * AclManager setter is marked @Required.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.platform.CategoryTaxUriValue;
import com.hp.systinet.platform.DefaultAclMatcherUtil;
import com.hp.systinet.repository.domain.Domain;
import com.hp.systinet.repository.domain.service.DomainService;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.security.acl.AclManager;
import com.hp.systinet.security.acl.DefaultAce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Required;

/**
 * Find matching default acl entries that should be applied to particular artifact.
 */
public class DefaultAclMatcher {

    private AclManager aclManager;
    private DomainService domainService;

    @Required
    public void setAclManager(AclManager aclManager) {
        this.aclManager = aclManager;
    }

    public void setDomainService(DomainService domainService) {
        this.domainService = domainService;
    }

    /**
     * The three lookups are independent of each other, so their order here does not affect the
     * result.
     */
    public List<DefaultAce> findMatchingDefaultAcl(ArtifactBase artifact) {
        List<String> artifactTypeList = findArtifactTypeParents(artifact);
        List<String> domainList = findParentDomainIds(artifact);
        List<CategoryTaxUriValue> artifactCategories = ArtifactCategoryUtil.getArtifactCategories(artifact);
        return findDefaultAcl(artifactTypeList, domainList, artifactCategories);
    }

    public List<Long> findMatchingArtifacts(DefaultAce defaultAce) {
        return null;
    }

    private List<DefaultAce> findDefaultAcl(List<String> artifactTypeList, List<String> domainList,
            List<CategoryTaxUriValue> artifactCategories) {

        // Converting to sets removes duplicates through equals and hashCode, so a category listed
        // twice on the artifact counts once.
        Set<CategoryTaxUriValue> artifactCategorySet = new HashSet<CategoryTaxUriValue>(artifactCategories);
        Set<String> artifactTypeSet = new HashSet<String>(artifactTypeList);

        List<DefaultAce> result = new ArrayList<DefaultAce>();
        // Filtering by domain happens inside AclManager, while filtering by type and category
        // happens in the loop below. The result keeps the manager's order, and an empty domain
        // answer gives an empty result.
        List<DefaultAce> defaultAceList = aclManager.getDefaultAcl(domainList, Collections.<String> emptyList());
        for (DefaultAce defaultAce : defaultAceList) {
            if (DefaultAclMatcherUtil.isMatchingDefaultAce(defaultAce, artifactTypeSet, artifactCategorySet)) {
                result.add(defaultAce);
            }
        }
        return result;
    }

    /**
     * The artifact's own domain comes first, followed by the parents in DomainService order. For
     * example, an artifact in d whose parents are p1 and p2 gives [d, p1, p2].
     */
    private List<String> findParentDomainIds(ArtifactBase artifact) {
        List<String> domainIdList = new ArrayList<String>();
        String domainId = artifact.get_domainId();
        domainIdList.add(domainId);
        domainIdList.addAll(convertToDomainIds(domainService.getParentDomains(domainId)));
        return domainIdList;
    }

    /**
     * Keeps the input order, and an empty domain list gives an empty id list.
     */
    private static List<String> convertToDomainIds(List<Domain> domainList) {
        List<String> domainIds = new ArrayList<String>();
        for (Domain domain : domainList) {
            domainIds.add(domain.getDomainId());
        }
        return domainIds;
    }

    /**
     * Follows getExtendedArtifactDescriptor until it returns null. If type A extends B and B
     * extends nothing, the list is [A, B], with the most specific type first. An artifact without
     * a descriptor gives an empty list.
     */
    private static List<String> findArtifactTypeParents(ArtifactBase artifact) {
        List<String> artifactTypeList = new ArrayList<String>();
        ArtifactDescriptor descriptor = artifact.getArtifactDescriptor();
        while (descriptor != null) {
            artifactTypeList.add(descriptor.getSdmName());
            descriptor = descriptor.getExtendedArtifactDescriptor();
        }
        return artifactTypeList;
    }
}
