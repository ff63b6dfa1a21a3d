package com.hp.systinet.repository.command;

import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Base of the commands passed to the repository service.
 */
public abstract class BaseCommand {

    /**
     * Lifecycle view in which a command sees artifacts; a command with no view sees the revision asked for.
     */
    public enum LifecycleView {
        /** The last approved revision of each artifact. */
        LAST_APPROVED
    }

    private LifecycleView lifecycleView;

    private Uuid lifecycleRootUuid;

    protected BaseCommand() {
    }

    /** Get the lifecycle view; null means none. */
    public LifecycleView getLifecycleView() {
        return lifecycleView;
    }

    /** Set the lifecycle view; null means none. */
    public void setLifecycleView(LifecycleView lifecycleView) {
        this.lifecycleView = lifecycleView;
    }

    /** Get the root artifact of the lifecycle view. */
    public Uuid getLifecycleRootUuid() {
        return lifecycleRootUuid;
    }

    /** Set the root artifact of the lifecycle view. */
    public void setLifecycleRootUuid(Uuid lifecycleRootUuid) {
        this.lifecycleRootUuid = lifecycleRootUuid;
    }
}
