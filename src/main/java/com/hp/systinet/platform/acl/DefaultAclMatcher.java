/*
 * Matches default entries and artifacts in both directions. From an artifact it gathers the
 * artifact's types and ancestor types, its domain plus parent domains, and its categories. It then
 * loads the default entries for those domains and keeps the ones whose conditions fit. From a
 * default entry it takes the artifact types named in its conditions, its domain plus all
 * subdomains, and its category conditions, and runs a database query that streams back
 * ArtifactIdInfo rows. Because parents are used one way and subdomains the other, an entry defined
 * on a domain reaches artifacts in that domain and below it.
 */
package com.hp.systinet.platform.acl;

import com.hp.systinet.persistence.query.ResultIterator;
import com.hp.systinet.platform.CategoryTaxUriValue;
import com.hp.systinet.platform.DefaultAclMatcherUtil;
import com.hp.systinet.platform.persistence.DbQueryExecutor;
import com.hp.systinet.platform.persistence.query.QueryBuilder;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.security.acl.AclManager;
import com.hp.systinet.security.acl.DefaultAce;
import com.hp.systinet.security.acl.DefaultAceCondition;
import com.hp.systinet.security.acl.DefaultAceConditionFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Required;

class DefaultAclMatcher {

    private AclManager aclManager;
    private ArtifactTypeHierarchyGetter artifactTypeHierarchyGetter;
    private DomainHierarchyGetter artifactDomainHierarchyGetter;
    private ArtifactTypeConditionAnalyzer artifactTypeConditionAnalyzer;
    private DbQueryExecutor dbQueryExecutor;

    @Required
    public void setAclManager(final AclManager aclManager) {
        this.aclManager = aclManager;
    }

    @Required
    public void setArtifactTypeHierarchyGetter(final ArtifactTypeHierarchyGetter artifactTypeHierarchyGetter) {
        this.artifactTypeHierarchyGetter = artifactTypeHierarchyGetter;
    }


    @Required
    public void setArtifactDomainHierarchyGetter(final DomainHierarchyGetter artifactDomainHierarchyGetter) {
        this.artifactDomainHierarchyGetter = artifactDomainHierarchyGetter;
    }


    @Required
    public void setArtifactTypeConditionAnalyzer(final ArtifactTypeConditionAnalyzer artifactTypeConditionAnalyzer) {
        this.artifactTypeConditionAnalyzer = artifactTypeConditionAnalyzer;
    }

    @Required
    public void setDbQueryExecutor(final DbQueryExecutor dbQueryExecutor) {
        this.dbQueryExecutor = dbQueryExecutor;
    }

    /**
     * Collects the three artifact facts first and then filters in findDefaultAcl. The returned
     * list is new on each call and may be empty.
     */
    public List<DefaultAce> findMatchingDefaultAcl(final ArtifactBase artifact) {

        // Get the Artifact type hierarchy
        Set<String> artifactTypes = artifactTypeHierarchyGetter.getArtifactTypeParents(artifact);

        // Get the Artifact domain hierarchy
        Set<String> domainIds = artifactDomainHierarchyGetter.findParentDomainIds(artifact.get_domainId());

        // Get the artifact categories
        Set<CategoryTaxUriValue> artifactCategories = ArtifactCategoryUtil.getArtifactCategories(artifact);

        return findDefaultAcl(artifactTypes, domainIds, artifactCategories);
    }


    /**
     * The returned iterator streams database rows, and the caller must close it, as
     * DefaultAclArtifactHelperImpl does in a finally block.
     */
    public ResultIterator<ArtifactIdInfo> findMatchingArtifacts(final DefaultAce defaultAce) {

        // Type conditions and category conditions both come from this one set. The analyzer and
        // the filter each pick out their own kind.
        Set<DefaultAceCondition> defaultAceConditions = defaultAce.getConditions();

        // Create the Artifact type conditions
        Set<String> artifactTypes = artifactTypeConditionAnalyzer.getArtifactTypes(defaultAceConditions);

        // Create domain conditions
        Set<String> domainIds = artifactDomainHierarchyGetter.findSubdomainIds(defaultAce.getDefaultAceDomainId());

        // Get category conditions
        List<DefaultAceCondition> categoryConditions = DefaultAceConditionFilter.filterConditions(defaultAceConditions,
                DefaultAceCondition.ConditionCategory.CATEGORY);

        // An empty type set or category list adds no restriction for that part of the query. The
        // domain set is never empty, because it always holds the default entry's own domain.
        QueryBuilder queryBuilder = new FindArtifactsQueryBuilder(artifactTypes, domainIds, categoryConditions);

        return dbQueryExecutor.iterateMultiResultQuery(queryBuilder, new FindArtifactsResultTransformer());
    }

    /**
     * Entries are first narrowed by domain through the ACL manager. Then each one is checked
     * against the artifact's types and categories by DefaultAclMatcherUtil, and the ones that
     * match are kept in their original order.
     */
    private List<DefaultAce> findDefaultAcl(final Set<String> artifactTypes, final Collection<String> domainIds, final Set<CategoryTaxUriValue> artifactCategories) {

        List<DefaultAce> result = new ArrayList<DefaultAce>();

        List<DefaultAce> defaultAceList = aclManager.getDefaultAcl(Collections.<String>emptyList(), domainIds);
        for (DefaultAce defaultAce : defaultAceList) {
            if (DefaultAclMatcherUtil.isMatchingDefaultAce(defaultAce, artifactTypes, artifactCategories)) {
                result.add(defaultAce);
            }
        }

        return result;
    }
}
