package com.hp.systinet.repository.structures;

/**
 * Context of one transformation of artifact data, handed to every transformer unit.
 */
public class TransformContext {

    public TransformContext() {
    }
}
