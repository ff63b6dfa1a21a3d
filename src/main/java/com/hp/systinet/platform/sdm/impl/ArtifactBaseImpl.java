package com.hp.systinet.platform.sdm.impl;

import com.hp.systinet.repository.command.BaseCommand;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Runtime class of artifacts (and base of the generated artifact classes).
 */
public class ArtifactBaseImpl extends AbstractArtifactBase {
    private static final long serialVersionUID = 1620933728610457325L;

    public ArtifactBaseImpl() {
    }

    /**
     * @param lifecycleView lifecycle view the artifact was read with
     */
    public void set_lifecycleView(BaseCommand.LifecycleView lifecycleView) {
        setSystemProperty(LIFECYCLE_VIEW, lifecycleView);
    }

    /**
     * @param lifecycleRootUuid root of the lifecycle the artifact was read with
     */
    public void set_lifecycleRootUuid(Uuid lifecycleRootUuid) {
        setSystemProperty(LIFECYCLE_ROOT_UUID, lifecycleRootUuid);
    }
}
