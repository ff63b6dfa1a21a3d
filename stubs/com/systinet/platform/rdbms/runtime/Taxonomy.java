// Stand-in for com.systinet.platform.rdbms.runtime.Taxonomy, the taxonomy handler of the Systinet registry's
// database template layer (outside this program).
package com.systinet.platform.rdbms.runtime;

import com.hp.systinet.security.auth.SecurityContext;
import com.systinet.platform.RepositoryException;
import com.systinet.utils.rdbms.RdbmsCoreException;

/**
 * Decomposes taxonomy artifacts into the taxonomy-category rows of the database.
 */
public interface Taxonomy {
    /**
     * Removes the decomposed categories of the taxonomy with the given local id.
     */
    void deleteTaxonomy(Long taxonomyLocalId, SecurityContext ctx) throws RepositoryException, RdbmsCoreException;

    /**
     * (Re)writes the decomposed categories of the taxonomy with the given local id from its current data;
     * replace true drops the rows written before.
     */
    void updateTaxonomy(Long taxonomyLocalId, boolean replace, SecurityContext ctx)
            throws RepositoryException, RdbmsCoreException;
}
