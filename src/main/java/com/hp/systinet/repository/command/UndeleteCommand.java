package com.hp.systinet.repository.command;

import com.hp.systinet.annotation.api.Public;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Undelete artifact per UUID.
 */
@Public
public class UndeleteCommand extends BaseCommand implements Cloneable {

    /**
     * Unset until given through a constructor or setUuid; the no-arg constructor leaves it null.
     */
    private Uuid uuid;

    /**
     * Defaults to false unless set through the constructor or setter.
     */
    private boolean updateInPlace;

    public UndeleteCommand() {
        super();
    }

    public UndeleteCommand(Uuid uuid) {
        super();
        this.uuid = uuid;
    }

    public UndeleteCommand(Uuid uuid, boolean updateInPlace) {
        super();
        this.uuid = uuid;
        this.updateInPlace = updateInPlace;
    }

    /**
     * Get UUID of artifact to undelete.
     */
    public Uuid getUuid() {
        return uuid;
    }

    /**
     * Set UUID of artifact to undelete.
     */
    public void setUuid(Uuid uuid) {
        this.uuid = uuid;
    }

    /**
     * Get undelete mode. True means undelete in place.
     */
    public boolean isUpdateInPlace() {
        return updateInPlace;
    }

    /**
     * Set undelete mode. True means undelete in place.
     */
    public void setUpdateInPlace(boolean updateInPlace) {
        this.updateInPlace = updateInPlace;
    }

    /**
     * Only uuid and updateInPlace are copied onto a fresh instance. The clone shares the same Uuid
     * object with the original.
     */
    @Override
    public Object clone() {

        UndeleteCommand uc = new UndeleteCommand();

        uc.uuid = uuid;
        uc.updateInPlace = updateInPlace;

        return uc;
    }

}
