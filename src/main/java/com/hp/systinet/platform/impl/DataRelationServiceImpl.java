/*
 * Stores and queries data relations, which are named links from a source artifact UUID to target
 * location paths. Persistence goes through DataRelationDao. Because of the class-level
 * @Transactional, each public method runs in a read-write transaction, joining one already open.
 * updateDataRelations replaces a source's relations as a whole. consistenceTest reports targets
 * that may be affected when the source's location path changes.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.platform.domain.DataRelationImpl;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.dao.basic.DataRelationDao;
import com.hp.systinet.repository.DataRelationService;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.DataRelation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
public class DataRelationServiceImpl implements DataRelationService {

    /**
     * The DAO and the repository service are supplied through the setters at the end of the class.
     */
    DataRelationDao dataRelationDao;
    RepositoryService repositoryService;

    /**
     * @see com.hp.systinet.repository.DataRelationService#newDataRelation(String,String,String,String)
     */
    public DataRelation newDataRelation(String relationName, String sourceLocationPath, String targetLocationPath, String rawTargetLocationPath) {
        return new DataRelationImpl(relationName, sourceLocationPath, targetLocationPath, rawTargetLocationPath);
    }

    /**
     * @see com.hp.systinet.repository.DataRelationService#updateDataRelations(com.hp.systinet.repository.sdm.properties.Uuid,java.util.List)
     */
    public void updateDataRelations(Uuid sourceUuid, List<DataRelation> dataRelations) {
        // All relations of the source are purged before the new list is saved, so passing an empty
        // list deletes every relation. A relation with a null source UUID adopts this one. A
        // different UUID throws, and as an unchecked exception that rolls back the transaction,
        // purge included, under Spring's default rule. Each element must be a DataRelationImpl,
        // such as one created by newDataRelation, or the cast fails.
        Validate.notNull(sourceUuid);
        // purge
        dataRelationDao.purgeDataRelations(sourceUuid);
        // save
        for (DataRelation dr : dataRelations) {

            // check
            if (!sourceUuid.equals(dr.getSourceUuid()) && dr.getSourceUuid() != null)
                throw new RepositoryException(new L10nRepository("all_rel_must_same_uuid"));

            ((DataRelationImpl) dr).setSourceUuid(sourceUuid);
            dataRelationDao.saveDataRelation(dr);
        }
    }

    /**
     * @see com.hp.systinet.repository.DataRelationService#getDataRelations(String)
     */
    public List<DataRelation> getDataRelations(String targetLocationPath) {
        Validate.notNull(targetLocationPath);
        return dataRelationDao.getDataRelations(targetLocationPath);
    }

    /**
     * @see com.hp.systinet.repository.DataRelationService#getDataRelations(com.hp.systinet.repository.sdm.properties.Uuid)
     */
    public List<DataRelation> getDataRelations(Uuid sourceUuid) {
        Validate.notNull(sourceUuid);
        return dataRelationDao.getDataRelations(sourceUuid);
    }

    /**
     * @see com.hp.systinet.repository.DataRelationService#purgeDataRelations(com.hp.systinet.repository.sdm.properties.Uuid)
     */
    public void purgeDataRelations(Uuid sourceUuid) {
        Validate.notNull(sourceUuid);
        dataRelationDao.purgeDataRelations(sourceUuid);
    }

    /**
     * @see com.hp.systinet.repository.DataRelationService#consistenceTest(com.hp.systinet.repository.sdm.properties.Uuid,String)
     */
    public List<Uuid> consistenceTest(Uuid sourceUuid, String newSourceLocationPath) {
        // Compares the new path only with the first stored relation's source path. The relations
        // saved together by updateDataRelations share one source, so one is taken as
        // representative.
        Validate.notNull(sourceUuid);
        Validate.notNull(newSourceLocationPath);
        List<Uuid> ret = new ArrayList<Uuid>();
        // compare the sourceLocationPath to the old one (this should be the old one)
        List<DataRelation> rels = getDataRelations(sourceUuid);
        // With no stored relations, or an unchanged path, the result is an empty list. For
        // example, a stored "/a" against a new "/a" returns [], while a new "/b" returns the
        // target UUIDs from the DAO.
        if (rels.size() == 0)
            return ret;
        if (rels.get(0).getSourceLocationPath().equals(newSourceLocationPath))
            return ret;
        // build set of invalid targets
        ret = dataRelationDao.getTargetArtifacts(sourceUuid);
        return ret;
    }

    public void setDataRelationDao(DataRelationDao dataRelationDao) {
        this.dataRelationDao = dataRelationDao;
    }

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }
}
