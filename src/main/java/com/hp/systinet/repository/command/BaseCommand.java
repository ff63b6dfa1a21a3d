package com.hp.systinet.repository.command;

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

    protected BaseCommand() {
    }
}
