/*
 * Serves taxonomy reads and updates by delegating to TaxonomyDao and RepositoryService. Taxonomies
 * are addressed by a V3 key string, which the DAO maps to and from the taxonomy artifact's UUID.
 * Read methods pass through to the DAO, and getCategoryTrees wraps the DAO's flat category list in
 * a CategoryTreesImpl tree view. updateTaxonomy resolves the key to a UUID, loads the artifact,
 * and replaces its content through an UpdateCommand.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.platform.persistence.dao.basic.TaxonomyDao;
import com.hp.systinet.platform.persistence.taxonomy.TaxonomyCategory;
import com.hp.systinet.platform.sdm.structures.impl.ArtifactDataImpl;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.TaxonomyService;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.generated.artifacts.sys.TaxonomyArtifact;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.structures.CategoryTrees;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TaxonomyServiceImpl implements TaxonomyService {
    /**
     * Selector naming the contentType part, so the loaded artifact carries the content type that
     * updateTaxonomy copies into the new data.
     */
    private static final ArtifactPartSelector APS = new ArtifactPartSelector("contentType");

    private TaxonomyDao taxonomyDao;
    private RepositoryService repositoryService;

    public void setTaxonomyDao(final TaxonomyDao taxonmyDao) {
        this.taxonomyDao = taxonmyDao;
    }

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public TaxonomyDao getTaxonomyDao() {
        return taxonomyDao;
    }

    public Uuid getTaxonomyArtifactUuid(final String taxonomyV3Key) {
        return getTaxonomyDao().getTaxonomyArtifactUuid(taxonomyV3Key);
    }

    public String getTaxonomyArtifactKey(final Uuid taxonomyArtifactUuid) {
        return getTaxonomyDao().getTaxonomyArtifactKey(taxonomyArtifactUuid);
    }

    /**
     * The DAO is reached through getTaxonomyDao rather than the field in every read method.
     */
    public List<Category> getFlatCategoryList(final String taxonomyV3Key) throws RepositoryException {
        return getTaxonomyDao().getFlatCategoryList(taxonomyV3Key);
    }

    public CategoryTrees getCategoryTrees(final String taxonomyV3Key) {
        List<TaxonomyCategory> categories = getTaxonomyDao().getFlatTaxonomyCategoryList(taxonomyV3Key);
        return new CategoryTreesImpl(categories, taxonomyV3Key);
    }

    /**
     * Returns a list parallel to the input: element i is the parent of input category i, or null
     * when the DAO map has no entry for it, such as a top-level category.
     */
    public List<Category> getParentCategories(List<Category> inCategories) {
        Map<Category, Category> map = getTaxonomyDao().getParentCategories(inCategories);
        List<Category> retVal = new ArrayList<Category>(inCategories.size());
        for (Category category : inCategories) {
            retVal.add(map.get(category));
        }

        return retVal;
    }

    public void updateTaxonomy(String taxonomyV3Key, InputStream taxonomyData) {
        // The V3 key is first resolved to the artifact UUID the repository service needs.
        Uuid uuid = getTaxonomyArtifactUuid(taxonomyV3Key);

        // retrieve artifact
        TaxonomyArtifact taxonomyArtifact = (TaxonomyArtifact) repositoryService.getArtifact(uuid, APS);

        // update
        UpdateCommand command = new UpdateCommand(taxonomyArtifact);
        // The new content keeps the stored content type and takes its bytes from the caller's
        // stream; this method does not close the stream.
        ArtifactDataImpl artifactData = new ArtifactDataImpl();
        artifactData.setContentType(taxonomyArtifact.getContentType());
        artifactData.setInputStream(taxonomyData);
        command.setArtifactData(artifactData);
        repositoryService.updateArtifact(command);
    }

}
