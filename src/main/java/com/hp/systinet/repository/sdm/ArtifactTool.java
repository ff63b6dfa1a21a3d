package com.hp.systinet.repository.sdm;

/**
 * Tools over artifacts.
 */
public interface ArtifactTool {

    /**
     * @param artifact an artifact
     * @return a view of the REST system properties of the artifact that reads and writes through to it
     */
    RestProperties asRestProperties(ArtifactBase artifact);

    /**
     * REST system properties of an artifact.
     */
    interface RestProperties {

        /**
         * @return path of the artifact: "/" + collection name + "/" + REST name
         */
        String get_path();

        void set_path(String path);

        /**
         * @return REST name of the artifact, null if unset
         */
        String get_restName();

        void set_restName(String restName);

        /**
         * Sets the id of the collection holding the artifact.
         * @param collectionId collection id
         */
        void set_inCollection(Long collectionId);
    }
}
