/*
 * Read side of the repository: it loads single artifacts, fetches properties on demand, runs
 * finds, reads artifact content and its CRC32 checksum, and copies a detached artifact's values
 * onto its stored copy. Each read goes to the ArtifactDao first, then the relation handler and
 * category handler complete the loaded artifacts. The slice time is stamped on them so that
 * relations resolved later see the same point in time. Finds on deep abstract types or on
 * artifactBase get extra filters ANDed into the caller's FindCommand before the DAO runs it.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.persistence.io.CachedCRC32InputStream;
import com.hp.systinet.platform.RepositoryServiceRead;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.platform.sdm.structures.impl.ArtifactDataImpl;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.NullPropertyFilter;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.Relation;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.structures.RepositoryCallContext;
import com.systinet.platform.sdm.SdmReflection;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Required;

public class RepositoryServiceReadImpl implements RepositoryServiceRead {

    private ArtifactDao artifactDao;
    private RelationHandlerIface relationHandler;
    private CategoryPropertyCompletionHandler categoryHandler;
    private ArtifactRegistry artifactRegistry;
    private String modelId;
    private SdmReflection sdmReflection;
    private RepositoryCallContext repositoryCallContext;

    /**
     * Returns null when the DAO finds nothing, skipping the handlers. Otherwise the relation
     * handler runs before the category handler, and the slice time is set to the command's
     * revision date, which may be null.
     */
    public ArtifactBase getArtifact(GetCommand command) throws RepositoryException {

        ArtifactBase artifact = artifactDao.get(command.getUuid(), command.getArtifactPartSelector(), command.getRevisionNumber(), command.getRevisionDate(), null, null);

        if (artifact != null) {
            relationHandler.onLoad(artifact, command);
            categoryHandler.onArtifactGet(artifact, command);
            SdmGoofer.set_sliceTime(artifact, command.getRevisionDate());
        }
        return artifact;
    }

    /**
     * A null selector reaches the DAO and handlers as null. Otherwise only names defined on the
     * artifact's descriptor are kept, and unless force is true only those not yet initialized. For
     * example, selector {a, b, c} with a initialized and c undefined gives {b}, or {a, b} with
     * force.
     */
    public void fetchArtifactProperties(ArtifactBase artifact, ArtifactPartSelector artifactPartSelector, boolean force) {
        ArtifactPartSelector inSelector = null;
        if (artifactPartSelector != null) {
            List<String> names = new ArrayList<String>();
            for (String propertyName : artifactPartSelector.evaluatePropertiesNames(artifact.getArtifactDescriptor())) {

                if (artifact.getArtifactDescriptor().isPropertyDefined(propertyName) && (force || !artifact.isPropertyInitialized(propertyName))) {
                    names.add(propertyName);
                }
            }
            inSelector = new ArtifactPartSelector(names);
        }

        artifactDao.fetchProperties(artifact, inSelector);
        relationHandler.onFetch(artifact, inSelector);
        categoryHandler.onFetchProperties(artifact, inSelector);

        // Relations loaded by the fetch get the artifact's slice time, so resolving them later
        // reads the same point in time.
        for (Relation rel : artifact.getRelations()) {
            SdmGoofer.set_sliceTimeToRelation(rel, artifact.get_sliceTime());
        }
    }

    /**
     * see {@link #decorateFilterForDeepAbstractArtifacts(com.hp.systinet.repository.command.FindCommand ,ArtifactDescriptor )}
     */
    public List<ArtifactBase> findArtifacts(FindCommand findCommand) throws RepositoryException {
        ArtifactDescriptor artifactDescriptor = artifactRegistry.getArtifactDescriptor(findCommand.getSdmName());
        ArtifactDescriptor extendedArtifactDescriptor = artifactDescriptor.getExtendedArtifactDescriptor();

        // A deep abstract type, meaning one that is abstract and extends something other than
        // artifactBase, is narrowed to its concrete descendants through the join discriminator;
        // abstract types directly under artifactBase get no such filter.
        if(extendedArtifactDescriptor != null && artifactDescriptor.isAbstract()
            && !"artifactBase".equals(extendedArtifactDescriptor.getArtifactSdmName())     ) {
            decorateFilterForDeepAbstractArtifacts( findCommand, artifactDescriptor );
        }
        // A find on artifactBase itself gets a NullPropertyFilter on _artifactSdmName ANDed in.
        if("artifactBase".equals(artifactDescriptor.getArtifactSdmName())) {
            decorateFilterForArtifactBase( findCommand );
        }

        List<ArtifactBase> artifacts = artifactDao.find(findCommand);
        Iterator<ArtifactBase> iterator = artifacts.iterator();

        while (iterator.hasNext()) {
            ArtifactBase artifact = iterator.next();
            relationHandler.onFind(artifact, findCommand);

            // Slice time is stamped only when the find names one; otherwise artifacts keep what
            // the DAO returned.
            if (findCommand.getSliceTime() != null) {
                SdmGoofer.set_sliceTime(artifact, findCommand.getSliceTime());
            }
        }

        // The category handler runs once on the whole list, after every artifact has passed the
        // relation handler.
        categoryHandler.onArtifactFind(artifacts, findCommand);
        return artifacts;
    }

    public ArtifactData getArtifactData(Uuid uuid, Integer revisionNumber) throws RepositoryException {
        // The DAO reports which revision holds the data, plus a flag that is handed on to getData.
        // A null pair means no data, and null is returned without a second DAO call.
        Pair <Integer, Boolean> revisionAndPlace = artifactDao.getDataRevisionAndPlace(uuid, revisionNumber);
        ArtifactData data = null;
        if (revisionAndPlace != null) {
            data = artifactDao.getData(uuid, revisionAndPlace.getFirst(), revisionAndPlace.getSecond());
        }
        return data;
    }

    public BigInteger getChecksum(ArtifactData artifactData) {
        return calculateCRC32(artifactData);
    }

    /**
     * Updates CRC32 value of current artifactData to ensure valid checksum returned by CRC32() method.
     * <p/>
     * Checksum is implemented via stream wrapping. The real checksum is calculated during reading and cannot be returned
     * before what it was counted on.
     *
     * @param artifactData artifactData with CRC32() method
     */
    private BigInteger calculateCRC32(ArtifactData artifactData) {

        // Null data or a null stream yields a null checksum.
        if (artifactData == null) return null;

        if (artifactData.getInputStream() != null) {
            // The stream is wrapped only once, and later calls reuse the existing wrapper.
            // Wrapping needs the data object to be an ArtifactDataImpl, otherwise the cast fails.
            if (!(artifactData.getInputStream() instanceof CachedCRC32InputStream)) {
                try {
                    ((ArtifactDataImpl) artifactData).setInputStream(new CachedCRC32InputStream(artifactData.getInputStream()));
                } catch (IOException e) {
                    // RepositoryException is thrown here without a throws clause, so it is
                    // unchecked; the IOException becomes its cause.
                    throw new RepositoryException(e);
                }
            }
            long crcValue = ((CachedCRC32InputStream) artifactData.getInputStream()).getCrcValue();
            return BigInteger.valueOf(crcValue);
        } else {
            return null;
        }

    }

    private void decorateFilterForArtifactBase(FindCommand findCommand) {
        NullPropertyFilter ptyFilter = new NullPropertyFilter("_artifactSdmName", false);
        addAndArtifactFilter( findCommand, ptyFilter);
    }

    /**
     * Abstract artifacts are stored with discriminator keeping type of the concrete artifact. This method breaks down abstract
     * artifact into set of all its concrete descendants. It the inject them as filter to query - discriminator <b>OR</b> is used
     * to create one big filter.
     *
     * @param findCommand        original find command to update filter in
     * @param artifactDescriptor abstract artifact descriptor
     */
    private void decorateFilterForDeepAbstractArtifacts(FindCommand findCommand, ArtifactDescriptor artifactDescriptor) {
        List<ArtifactDescriptor> concreteDescendants = getConcreteDescendants(artifactDescriptor);
        // Validate.notEmpty throws IllegalArgumentException with this message when the registry
        // holds no concrete descendant.
        Validate.notEmpty(concreteDescendants, "Model Inconsistency: there MUST be at least one transitive non-abstract artifact descendant of '" + artifactDescriptor.getArtifactSdmName() + "'");

        PropertyFilter joinDiscriminatorFilter = null;
        for (ArtifactDescriptor descendantDescriptor : concreteDescendants) {
            String descendantSdmName = descendantDescriptor.getArtifactSdmName();
            // The discriminator is the descendant's SDM name cut before its last "Artifact", e.g.
            // "businessServiceArtifact" gives "businessService". A name without "Artifact" makes
            // lastIndexOf return -1 and substring throw.
            String discValue = descendantSdmName.substring(0, descendantSdmName.lastIndexOf("Artifact"));
            PropertyFilter discFilter = new PropertyFilter("_joinDiscriminator", discValue);
            // The first filter becomes the accumulator, and each later one is OR-combined into it,
            // giving d1 OR d2 OR ... over all descendants.
            if (joinDiscriminatorFilter == null) {
                joinDiscriminatorFilter = discFilter;
                continue;
            }
            joinDiscriminatorFilter.combineOr(discFilter);
        }
        addAndArtifactFilter(findCommand, joinDiscriminatorFilter);
    }

    /**
     * Add filter as AND clause to the filters specified by find command.
     *
     * @param findCommand    original find command to update filter in
     * @param artifactFilter filter to add to existing filters
     */
    private void addAndArtifactFilter(FindCommand findCommand, ArtifactFilter artifactFilter) {
        ArtifactFilter filter = findCommand.getFilter();
        if (filter == null) {
            findCommand.setFilter(artifactFilter);
        } else {
            // The new filter is ANDed with whatever filter the caller set, so it can only narrow
            // the result.
            findCommand.setFilter(filter.combineAnd(artifactFilter));
        }
    }

    /**
     * Get all concrete artifacts which are (transitively) descendants of the <code>parentDescriptor</code>.
     * The <code>parentDescriptor</code> might be abstract but MUST NOT be <code>null</code>.
     *
     * @param parentDescriptor abstract artifact descriptor
     * @return all concrete descendants
     */
    private List<ArtifactDescriptor> getConcreteDescendants(ArtifactDescriptor parentDescriptor) {
        String parentSdmName = parentDescriptor.getArtifactSdmName();
        List<ArtifactDescriptor> retVal = new LinkedList<ArtifactDescriptor>();
        for (ArtifactDescriptor descriptor : artifactRegistry.enumerateArtifactDescriptors()) {
            // The parent itself is included when it is concrete, and the order follows the
            // registry's enumeration.
            if (!descriptor.isAbstract() && descriptor.isInstanceOfArtifactSdmType(parentSdmName)) {
                retVal.add(descriptor);
            }
        }
        return retVal;
    }

    public <T extends ArtifactBase> T uploadArtifact(T artifact) {
        // The artifact must carry a uuid; Validate.notNull throws IllegalArgumentException
        // otherwise.
        Validate.notNull(artifact.get_uuid());
        // Loads the stored artifact by uuid and SDM name; if nothing is stored, null is returned
        // and no values are copied.
        T storeArtifact = (T) artifactDao.get(artifact.get_uuid(), null, null, null, artifact.get_artifactSdmName());
        if (storeArtifact == null) return null;
        for (PropertyDescriptor pd : artifact.getArtifactDescriptor().enumerateProperties()) {
            String propertyName = pd.getSdmName();
            // System properties and properties never initialized on the incoming artifact keep
            // their stored values, so only values the caller set overwrite the stored copy.
            if (!pd.isSystemProperty() && artifact.isPropertyInitialized(propertyName)) {
                storeArtifact.setProperty(propertyName, artifact.getProperty(propertyName));
            }
        }
        return storeArtifact;
    }

    @Required
    public void setArtifactDao(ArtifactDao artifactDao) {
        this.artifactDao = artifactDao;
    }

    @Required
    public void setArtifactRegistry(ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    @Required
    public void setRelationHandler(RelationHandlerIface relationHandler) {
        this.relationHandler = relationHandler;
    }

    @Required
    public void setCategoryHandler(CategoryPropertyCompletionHandler categoryHandler) {
        this.categoryHandler = categoryHandler;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public SdmReflection getSdmReflection() {
        return sdmReflection;
    }

    public void setSdmReflection(SdmReflection sdmReflection) {
        this.sdmReflection = sdmReflection;
    }

    public RepositoryCallContext getRepositoryCallContext() {
        return repositoryCallContext;
    }

    public void setRepositoryCallContext(RepositoryCallContext repositoryCallContext) {
        this.repositoryCallContext = repositoryCallContext;
    }
}
