package com.hp.systinet.platform.persistence.dao.basic.impl;

import com.hp.systinet.platform.domain.DataRelationImpl;
import com.hp.systinet.platform.persistence.dao.basic.DataRelationDao;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.DataRelation;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.type.StringType;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores data relations in table ry_dataRelation, one row per relation.
 */
@Transactional
public class DataRelationDaoImpl implements DataRelationDao {

    private static final String SELECT = "SELECT sourceUuid, relationName, sourceLocationPath, targetLocationPath,"
            + " rawTargetLocationPath FROM ry_dataRelation";

    private SessionFactory sessionFactory;

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public void purgeDataRelations(Uuid source) {
        sessionFactory.getCurrentSession()
                .createNativeQuery("DELETE FROM ry_dataRelation WHERE sourceUuid = :source")
                .setParameter("source", source.toString())
                .executeUpdate();
    }

    public void saveDataRelation(DataRelation dataRelation) {
        DataRelationImpl relation = (DataRelationImpl) dataRelation;
        sessionFactory.getCurrentSession()
                .createNativeQuery("INSERT INTO ry_dataRelation (sourceUuid, relationName, sourceLocationPath,"
                        + " targetLocationPath, rawTargetLocationPath) VALUES (:source, :name, :sourcePath,"
                        + " :targetPath, :rawTargetPath)")
                .setParameter("source", relation.getSourceUuid().toString())
                .setParameter("name", relation.getRelationName(), StringType.INSTANCE)
                .setParameter("sourcePath", relation.getSourceLocationPath(), StringType.INSTANCE)
                .setParameter("targetPath", relation.getTargetLocationPath(), StringType.INSTANCE)
                .setParameter("rawTargetPath", relation.getRawTargetLocationPath(), StringType.INSTANCE)
                .executeUpdate();
    }

    public List<DataRelation> getDataRelations(String targetLocationPath) {
        return toDataRelations(sessionFactory.getCurrentSession()
                .createNativeQuery(SELECT + " WHERE targetLocationPath = :target ORDER BY id")
                .setParameter("target", targetLocationPath)
                .list());
    }

    public List<DataRelation> getDataRelations(Uuid source) {
        return toDataRelations(sessionFactory.getCurrentSession()
                .createNativeQuery(SELECT + " WHERE sourceUuid = :source ORDER BY id")
                .setParameter("source", source.toString())
                .list());
    }

    /**
     * The artifacts whose data relations target the location of the source as stored with the source's own
     * data relations (its old location), i.e. those whose links a move of the source breaks.
     */
    public List<Uuid> getTargetArtifacts(Uuid source) {
        List<?> rows = sessionFactory.getCurrentSession()
                .createNativeQuery("SELECT DISTINCT T.sourceUuid FROM ry_dataRelation T, ry_dataRelation S"
                        + " WHERE S.sourceUuid = :source AND T.targetLocationPath = S.sourceLocationPath")
                .setParameter("source", source.toString())
                .list();
        List<Uuid> result = new ArrayList<Uuid>(rows.size());
        for (Object row : rows) {
            result.add(new Uuid((String) row));
        }
        return result;
    }

    private static List<DataRelation> toDataRelations(List<?> rows) {
        List<DataRelation> result = new ArrayList<DataRelation>(rows.size());
        for (Object row : rows) {
            Object[] columns = (Object[]) row;
            DataRelationImpl relation = new DataRelationImpl((String) columns[1], (String) columns[2],
                    (String) columns[3], (String) columns[4]);
            relation.setSourceUuid(new Uuid((String) columns[0]));
            result.add(relation);
        }
        return result;
    }
}
