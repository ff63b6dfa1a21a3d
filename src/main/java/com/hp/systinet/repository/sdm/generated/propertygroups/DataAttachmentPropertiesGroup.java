package com.hp.systinet.repository.sdm.generated.propertygroups;

import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.propertytypes.BigIntegerProperty;
import com.hp.systinet.repository.sdm.propertytypes.IntegerProperty;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;

import java.math.BigInteger;

/**
 * Property group of artifacts that carry data: checksum, data length and content type of the data.
 */
public interface DataAttachmentPropertiesGroup extends ArtifactBase {

    /**
     * Sets the "checksum" property (CRC32 of the data, 0 when none).
     * @param checksum checksum
     */
    default void setChecksum(BigInteger checksum) {
        setProperty("checksum", (checksum != null) ? new BigIntegerProperty(checksum) : null);
    }

    /**
     * Sets the "dataLength" property.
     * @param dataLength length of the data in bytes
     */
    default void setDataLength(Integer dataLength) {
        setProperty("dataLength", (dataLength != null) ? new IntegerProperty(dataLength) : null);
    }

    /**
     * Sets the "contentType" property (MIME type of the data, null when there is no data).
     * @param contentType content type
     */
    default void setContentType(String contentType) {
        setProperty("contentType", (contentType != null) ? new StringProperty(contentType) : null);
    }
}
