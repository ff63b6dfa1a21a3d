package com.hp.systinet.repository.sdm.generated.artifacts;

import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;

import java.util.List;

/**
 * Artifact of type "personArtifact": a user of the platform.
 */
public class PersonArtifact extends ArtifactBaseImpl {
    private static final long serialVersionUID = 5529140316650290838L;

    /**
     * @return value of the "loginName" property
     */
    public String getLoginName() {
        return getStringValue("loginName");
    }

    /**
     * @return value of the "primaryGroup" property (a group name)
     */
    public String getPrimaryGroup() {
        return getStringValue("primaryGroup");
    }

    /**
     * @return values of the multi-valued "email" property, null when unset
     */
    public List<String> getEmailGroup() {
        return getStringValues("email");
    }
}
