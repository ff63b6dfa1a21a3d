/*
 * Turns default ACL entries into concrete access entries and stores them through AclManager,
 * working in two directions. Given an artifact, it asks DefaultAclMatcher for every default entry
 * that applies and creates one Ace per entry on that artifact's resource id. Given a single
 * default entry, it asks the matcher for matching artifact ids and creates one Ace per id. Both
 * paths copy the entry's name, category and action into a PrincipalWithActions and hand the whole
 * list to AclManager in one addAcl call.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.repository.ResourceInfoFactory;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.security.acl.Ace;
import com.hp.systinet.security.acl.AclManager;
import com.hp.systinet.security.acl.DefaultAce;
import com.hp.systinet.security.acl.PrincipalWithActions;
import com.hp.systinet.security.acl.ResourceInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Required;

/**
 * Hold methods that allows to set default acl entries on artifacts.
 */
public class DefaultAclArtifactHelper {

    private AclManager aclManager;
    private DefaultAclMatcher defaultAclMatcher;
    private ResourceInfoFactory resourceInfoFactory;

    @Required
    public void setAclManager(AclManager aclManager) {
        this.aclManager = aclManager;
    }

    @Required
    public void setDefaultAclMatcher(DefaultAclMatcher defaultAclMatcher) {
        this.defaultAclMatcher = defaultAclMatcher;
    }

    @Required
    public void setResourceInfoFactory(ResourceInfoFactory resourceInfoFactory) {
        this.resourceInfoFactory = resourceInfoFactory;
    }

    /**
     * The matcher selects entries by the artifact's type hierarchy, domain chain and categories,
     * so an artifact with no matching entries still reaches addAcl, with an empty list.
     */
    public void applyDefaultAclToArtifact(ArtifactBase artifact) {
        List<DefaultAce> defaultAceList = defaultAclMatcher.findMatchingDefaultAcl(artifact);
        List<Ace> aceList = createAceList(artifact, defaultAceList);
        aclManager.addAcl(aceList);
    }

    public void applyDefaultAceToArtifacts(DefaultAce defaultAce) {
        List<Long> artifactIdList = defaultAclMatcher.findMatchingArtifacts(defaultAce);
        List<Ace> aceList = createAceList(artifactIdList, defaultAce);
        aclManager.addAcl(aceList);
    }

    /**
     * The resource info is created once and its long id is shared by every Ace, so N default
     * entries give N entries on the same resource, in the matcher's order.
     */
    private List<Ace> createAceList(ArtifactBase artifact, List<DefaultAce> defaultAceList) {
        ResourceInfo resource = resourceInfoFactory.createResourceInfo(artifact);
        List<Ace> aceList = new ArrayList<Ace>();
        for (DefaultAce defaultAce : defaultAceList) {
            Ace ace = new Ace(resource.getLongId(), new PrincipalWithActions(defaultAce.getName(),
                    defaultAce.getCategory(), defaultAce.getAction()));
            aceList.add(ace);
        }
        return aceList;
    }

    /**
     * Static and needs no ResourceInfoFactory, since the ids are already repository ids. The list
     * is presized to one Ace per id.
     */
    private static List<Ace> createAceList(List<Long> artifactIdList, DefaultAce defaultAce) {
        List<Ace> aceList = new ArrayList<Ace>(artifactIdList.size());
        for (Long artifactId : artifactIdList) {
            Ace ace = new Ace(artifactId, new PrincipalWithActions(defaultAce.getName(), defaultAce.getCategory(),
                    defaultAce.getAction()));
            aceList.add(ace);
        }
        return aceList;
    }
}
