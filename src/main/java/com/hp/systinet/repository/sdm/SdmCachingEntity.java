package com.hp.systinet.repository.sdm;

/**
 * Component that caches data derived from an SDM model.
 */
public interface SdmCachingEntity {

    /**
     * Drops what is cached for the model.
     * @param modelId model id
     */
    void invalidateCache(String modelId);
}
