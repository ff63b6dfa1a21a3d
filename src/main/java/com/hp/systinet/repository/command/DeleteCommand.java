package com.hp.systinet.repository.command;

import com.hp.systinet.annotation.api.Public;
import com.hp.systinet.repository.sdm.properties.Uuid;

/**
 * Delete artifact per UUID.
 */


@Public
public class DeleteCommand extends BaseCommand implements Cloneable {

    /**
     * Unset until given through a constructor or setUuid; the no-arg constructor leaves it null.
     */
    private Uuid uuid;

    /**
     * Defaults to false unless set through the constructor or setter.
     */
    private boolean updateInPlace;

    public DeleteCommand(){
        super();
    }
    
    public DeleteCommand(Uuid uuid){
        super();
        this.uuid = uuid;
    }
    
    public DeleteCommand(Uuid uuid, boolean updateInPlace){
        super();
        this.uuid = uuid;
        this.updateInPlace = updateInPlace;
    }

    /**
     * Get UUID of artifact to delete.
     */
    public Uuid getUuid() {
        return uuid;
    }

    /**
     * Set UUID of artifact to delete.
     */
    public void setUuid(Uuid uuid) {
        this.uuid = uuid;
    }

    /**
     * Get delete mode. True means delete in place.
     */
    public boolean isUpdateInPlace() {
        return updateInPlace;
    }

    /**
     * Set delete mode. True means delete in place.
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

        DeleteCommand dc = new DeleteCommand();

        dc.uuid = uuid;
        dc.updateInPlace = updateInPlace;

        return dc;
    }
	
}
