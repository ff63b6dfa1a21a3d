/*
 * Moves ownership of repository data and ACLs from one principal to another and reports each
 * affected artifact. Both principals are encoded as owner-name strings, the ACL service performs
 * the change and collects the UUIDs it touched, the read service loads those artifacts, and each
 * artifact becomes one progress item on the visitor. Both setters must be called before
 * onPrincipalReplace, which uses both fields without null checks.
 */
package com.hp.systinet.repository.owner;

import com.hp.systinet.repository.RepositoryAcl;
import com.hp.systinet.repository.RepositoryRead;
import com.hp.systinet.repository.bulk.security.l10n.BulkSecurityL10n;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.security.acl.OwnerNameCodec;
import com.hp.systinet.security.bulk.report.BulkSecurityReportItem;
import com.hp.systinet.security.bulk.report.Category;
import com.hp.systinet.security.bulk.service.listener.ReplacePrincipalListener;
import com.hp.systinet.security.bulk.service.visitor.PrincipalVisitor;
import com.hp.systinet.security.role.Principal;

import java.util.LinkedList;
import java.util.List;

public class ArtifactPrincipalReplacer implements ReplacePrincipalListener {

    private RepositoryAcl repositoryAcl;
    private RepositoryRead repositoryRead;

    public void setRepositoryAcl(RepositoryAcl repositoryAcl) {
        this.repositoryAcl = repositoryAcl;
    }

    public void setRepositoryRead(RepositoryRead repositoryRead) {
        this.repositoryRead = repositoryRead;
    }

    public void onPrincipalReplace(PrincipalVisitor visitor, Principal from, Principal to) {

        String fromStr = OwnerNameCodec.encodePrincipalAsOwnerName(from);
        String toStr = OwnerNameCodec.encodePrincipalAsOwnerName(to);

        // filled with the UUIDs of artifacts whose ownership was changed
        List<Uuid> uuidLst = new LinkedList<>();

        // uuidLst is an output argument, so it must be a mutable list created before this call.
        repositoryAcl.changeDataAndAclOwnership(fromStr, toStr, uuidLst);

        List<ArtifactBase> artifactBases = repositoryRead.getArtifacts(uuidLst, null);

        // A null or empty result reports nothing, for example when no artifact was owned by the
        // old principal.
        if (artifactBases != null && !artifactBases.isEmpty()) {
            for (ArtifactBase artifactBase : artifactBases) {
                // The localized description embeds the artifact name as its only argument.
                visitor.reportProgress(BulkSecurityReportItem.builder()
                        .resourceId(artifactBase.get_uuid().toString())
                        .name(artifactBase.getName())
                        .description(new BulkSecurityL10n("des.artifact.owner.changed", new Object[]{artifactBase.getName()}).getString())
                        .category(Category.ARTIFACT)
                        .build()
                );
            }
        }
    }
}
