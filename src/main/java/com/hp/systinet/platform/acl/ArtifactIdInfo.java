package com.hp.systinet.platform.acl;

import java.math.BigInteger;

/**
 * Id, uuid and domain of an artifact found by {@link FindArtifactsQueryBuilder}; filled by an alias-to-bean
 * transformer with the aliases "id", "uuid" and "mDomainId".
 */
public class ArtifactIdInfo {

    private Long id;
    private String uuid;
    private String mDomainId;

    public Long getId() {
        return id;
    }

    /**
     * @param id the id as the SQL query gives it (BigInteger)
     */
    public void setId(BigInteger id) {
        this.id = id == null ? null : Long.valueOf(id.longValue());
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMDomainId() {
        return mDomainId;
    }

    public void setMDomainId(String mDomainId) {
        this.mDomainId = mDomainId;
    }
}
