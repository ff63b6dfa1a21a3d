/*
 * Indexes a list of artifacts by UUID for lookups.
 */
package com.hp.systinet.platform.util;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtifactCollectionUtil {

    public static <T extends ArtifactBase> Map<Uuid, T> artifactListToMap(List<T> artifacts) {
        HashMap<Uuid, T> retVal = new HashMap<Uuid, T>();
        // A later artifact with the same UUID replaces an earlier one; the map keeps no list
        // order.
        for (T t : artifacts) {
            retVal.put(t.get_uuid(), t);
        }
        return retVal;
    }

}
