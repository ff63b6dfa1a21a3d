package com.hp.systinet.repository.structures;

import java.io.InputStream;

/**
 * The data (content) of an artifact: a stream and its MIME type.
 */
public interface ArtifactData {

    /** Returns the stream of the data. */
    InputStream getInputStream();

    /** Returns the MIME type of the data. */
    String getContentType();
}
