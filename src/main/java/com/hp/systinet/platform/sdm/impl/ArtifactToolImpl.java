package com.hp.systinet.platform.sdm.impl;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactTool;

/**
 * Tools over artifacts: a view of the REST system properties ({@code _restName}, {@code _path},
 * {@code _inCollection}) that reads and writes the artifact's property map.
 */
public class ArtifactToolImpl implements ArtifactTool {

    /** system property: REST name of the artifact (String) */
    public static final String REST_NAME = "_restName";
    /** system property: path of the artifact, "/" + collection + "/" + REST name (String) */
    public static final String PATH = "_path";
    /** system property: id of the collection holding the artifact (Long) */
    public static final String IN_COLLECTION = "_inCollection";

    public RestProperties asRestProperties(ArtifactBase artifact) {
        return new RestPropertiesView((AbstractArtifactBase) artifact);
    }

    /**
     * REST properties of one artifact.
     */
    private static class RestPropertiesView implements RestProperties {
        private final AbstractArtifactBase artifact;

        RestPropertiesView(AbstractArtifactBase artifact) {
            this.artifact = artifact;
        }

        public String get_path() {
            return (String) artifact.getPropertyMap().get(PATH);
        }

        public void set_path(String path) {
            artifact.setSystemProperty(PATH, path);
        }

        public String get_restName() {
            return (String) artifact.getPropertyMap().get(REST_NAME);
        }

        public void set_restName(String restName) {
            artifact.setSystemProperty(REST_NAME, restName);
        }

        public void set_inCollection(Long collectionId) {
            artifact.setSystemProperty(IN_COLLECTION, collectionId);
        }
    }
}
