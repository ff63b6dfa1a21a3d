package com.systinet.platform.sdm;

/**
 * Reflection over the SDM model classes (a bean the read and write services carry; no member is used).
 */
public interface SdmReflection {
}
