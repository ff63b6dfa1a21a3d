/*
 * Builds ResourceInfo values (local id, UUID string, owner Principal, domain) for artifacts, for
 * use by the security ACL layer. Single-artifact and batch methods both resolve the missing fields
 * through ArtifactDao, which maps UUIDs to (local id, domain, encoded owner) or local ids to
 * (UUID, domain, encoded owner). The artifact overload reads the fields straight off an
 * AbstractArtifactBase when it already has an id, and otherwise falls back to the UUID lookup.
 * Batch methods keep input order and silently drop ids the DAO does not return.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.lang.Triplet;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.repository.ResourceInfoFactory;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.FailInfo;
import com.hp.systinet.security.acl.ResourceInfo;
import com.hp.systinet.security.acl.ResourceInfoImpl;
import com.hp.systinet.security.role.Principal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.hp.systinet.localization.L10n;
import org.springframework.beans.factory.annotation.Required;

public class ResourceInfoFactoryImpl implements ResourceInfoFactory {

    /**
     * Injected by Spring; every method depends on it, so calls before injection fail.
     */
    private ArtifactDao artifactDao;

    @Required
    public void setArtifactDao(final ArtifactDao artifactDao) {
        this.artifactDao = artifactDao;
    }

    public ResourceInfo createResourceInfo(final Uuid artifactUuid) {
        Validate.notNull(artifactUuid);
        // Reuses the batch DAO query with a one-element list instead of a dedicated single lookup.
        Map<Uuid, Triplet<Long, String, String>> map = artifactDao.uuidsToLocalIdDomainOwnerTriplet((Arrays
                .asList(new Uuid[] { artifactUuid })));
        // An empty result means the UUID is unknown, so a localized "artifact_does_not_exist"
        // error carrying the UUID in its FailInfo is thrown instead of returning null.
        if (map.size() == 0) {
            L10n msg =L10nRepository.getMessage("artifact_does_not_exist", artifactUuid);
            throw new RepositoryException(msg, new FailInfo(artifactUuid, null, null, null));
        }
        Triplet<Long, String, String> triplet = map.get(artifactUuid);
        Long localId = triplet.getFirst();
        String domain = triplet.getSecond();
        // The DAO stores the owner as an encoded id string, which is decoded into a Principal
        // here.
        Principal principal = Principal.getPrincipalFromEncodedId(triplet.getThird());
        return new ResourceInfoImpl(localId, artifactUuid.toString(), principal, domain);
    }

    public ResourceInfo createResourceInfo(final ArtifactBase artifact) {
        Validate.notNull(artifact);

        if (artifact instanceof AbstractArtifactBase) {
            AbstractArtifactBase aab = (AbstractArtifactBase) artifact;

            // presentId takes precedence over localId: with presentId 7 and localId 3 the id is 7;
            // with presentId null and localId 3 it is 3.
            Long id = null;
            if (aab.get_presentId() != null) {
                id = aab.get_presentId();
            } else {
                id = aab.get_localId();
            }

            // The in-memory fields are used only when an id was found; with both ids null the UUID
            // lookup runs and throws if the artifact is not stored.
            if (id != null) {
                return new ResourceInfoImpl(id, artifact.get_uuid().toString(), Principal.getPrincipalFromEncodedId(aab
                        .get_owner()), aab.get_domainId());
            } else {
                return createResourceInfo(artifact.get_uuid());
            }
        } else {
            // Other ArtifactBase implementations expose no stored ids, so they always go through
            // the DAO by UUID.
            return createResourceInfo(artifact.get_uuid());
        }
    }

    public List<ResourceInfo> createResourceInfos(final List<Uuid> artifactIds, final List<Long> localIds) {
        Validate.notNull(artifactIds);
        Validate.notNull(localIds);
        // Both lists must be non-null and equally long, or Validate throws
        // IllegalArgumentException.
        Validate.isTrue(artifactIds.size() == localIds.size());

        final List<ResourceInfo> resourceInfos = new ArrayList<ResourceInfo>(artifactIds.size());

        final Map<Long, Triplet<Uuid, String, String>> domainInfos = artifactDao
                .localIdsToUuidDomainIdOwnerTriplet(localIds);
        // Iterating the input list keeps the caller's order; ids missing from the DAO map are
        // skipped, so the result can be shorter than the input, and a repeated id yields a
        // repeated entry.
        for (final Long localId : localIds) {
            final Triplet<Uuid, String, String> triplet = domainInfos.get(localId);
            if (triplet != null) {
                ResourceInfo resourceInfo = new ResourceInfoImpl(localId, triplet.getFirst().toString(), Principal
                        .getPrincipalFromEncodedId(triplet.getThird()), triplet.getSecond());
                resourceInfos.add(resourceInfo);
            }
        }

        return resourceInfos;
    }

    public List<ResourceInfo> createResourceInfosFromLocalIds(final List<Long> localIds) {
        Validate.notNull(localIds);

        final List<ResourceInfo> resourceInfos = new ArrayList<ResourceInfo>(localIds.size());

        // Same resolution as createResourceInfos, but without a parallel UUID list to check.
        final Map<Long, Triplet<Uuid, String, String>> domainInfos = artifactDao
                .localIdsToUuidDomainIdOwnerTriplet(localIds);
        for (final Long localId : localIds) {
            final Triplet<Uuid, String, String> triplet = domainInfos.get(localId);
            if (triplet != null) {
                ResourceInfo resourceInfo = new ResourceInfoImpl(localId, triplet.getFirst().toString(), Principal
                        .getPrincipalFromEncodedId(triplet.getThird()), triplet.getSecond());
                resourceInfos.add(resourceInfo);
            }
        }

        return resourceInfos;
    }

    public List<ResourceInfo> createResourceInfosFromUuids(final List<Uuid> artifactIds) {
        Validate.notNull(artifactIds);

        final List<ResourceInfo> resourceInfos = new ArrayList<ResourceInfo>(artifactIds.size());

        // One batched DAO query for all UUIDs; the loop below then assembles results in input
        // order, skipping UUIDs that are not found.
        final Map<Uuid, Triplet<Long, String, String>> domainInfos = artifactDao
                .uuidsToLocalIdDomainOwnerTriplet(artifactIds);
        for (final Uuid uuid : artifactIds) {
            final Triplet<Long, String, String> triplet = domainInfos.get(uuid);
            if (triplet != null) {
                ResourceInfo resourceInfo = new ResourceInfoImpl(triplet.getFirst(), uuid.toString(), Principal
                        .getPrincipalFromEncodedId(triplet.getThird()), triplet.getSecond());
                resourceInfos.add(resourceInfo);
            }
        }

        return resourceInfos;
    }

}
