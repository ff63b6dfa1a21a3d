package com.hp.systinet.platform.sdm.structures.impl;

import com.hp.systinet.repository.structures.ArtifactData;

import java.io.InputStream;

/**
 * Artifact data held as a stream and its MIME type.
 */
public class ArtifactDataImpl implements ArtifactData {

    private InputStream inputStream;

    private String contentType;

    public ArtifactDataImpl() {
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
