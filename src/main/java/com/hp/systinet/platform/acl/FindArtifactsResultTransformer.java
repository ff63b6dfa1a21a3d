/*
 * Turns each query row into an ArtifactIdInfo by passing the tuple and fixed alias names to an
 * alias-to-bean transformer. The tuple's values must come in the order id, uuid, mDomainId.
 */
package com.hp.systinet.platform.acl;

import com.hp.systinet.persistence.query.AliasToBeanResultTransformer;
import com.hp.systinet.persistence.query.ResultTupleTransformer;

class FindArtifactsResultTransformer implements ResultTupleTransformer<ArtifactIdInfo> {

    /**
     * Each alias names the ArtifactIdInfo property that receives the tuple value at the same
     * position.
     */
    private final static String[] ALIASES = {"id", "uuid", "mDomainId"};
    private final AliasToBeanResultTransformer transformer;

    FindArtifactsResultTransformer() {
        this.transformer = new AliasToBeanResultTransformer(ArtifactIdInfo.class);
    }

    public ArtifactIdInfo transformTuple(final Object[] objects) {
        return (ArtifactIdInfo) transformer.transformTuple(objects, ALIASES);
    }
}
