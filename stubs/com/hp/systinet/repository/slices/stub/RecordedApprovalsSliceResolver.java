// Stand-in for the lifecycle approval process of the Systinet platform (outside this program): approvals are
// recorded by the caller instead of coming from the lifecycle engine.
package com.hp.systinet.repository.slices.stub;

import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.slices.LifecycleSliceResolver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers lifecycle slice questions from the approvals recorded with {@link #approve(Uuid, int, Date)}.
 * The last approved revision at a time is the revision of the latest approval made at or before that time
 * (at any time when no time is given); when a revision is requested only approvals of that revision or an
 * older one count.
 */
public class RecordedApprovalsSliceResolver implements LifecycleSliceResolver {
    private final Map<String, List<Approval>> approvals = new HashMap<String, List<Approval>>();

    /**
     * Records that the given revision of the artifact was approved at the given time.
     */
    public synchronized void approve(Uuid uuid, int revision, Date when) {
        List<Approval> list = approvals.get(uuid.toString());
        if (list == null) {
            list = new ArrayList<Approval>();
            approvals.put(uuid.toString(), list);
        }
        list.add(new Approval(revision, new Date(when.getTime())));
    }

    /**
     * Returns null for a null uuid (keep the revision), 0 when no approval counts (the artifact does not exist
     * in the slice), -1 when the requested revision is the last approved one, otherwise the last approved revision.
     */
    public synchronized Integer resolveApprovalRevision(Uuid uuid, Integer revision, Date sliceTime) {
        if (uuid == null) {
            return null;
        }
        List<Approval> list = approvals.get(uuid.toString());
        Approval last = null;
        if (list != null) {
            for (Approval approval : list) {
                if (sliceTime != null && approval.when.after(sliceTime)) {
                    continue;
                }
                if (revision != null && approval.revision > revision.intValue()) {
                    continue;
                }
                if (last == null || !approval.when.before(last.when)) {
                    last = approval;
                }
            }
        }
        if (last == null) {
            return Integer.valueOf(0);
        }
        if (revision != null && last.revision == revision.intValue()) {
            return Integer.valueOf(-1);
        }
        return Integer.valueOf(last.revision);
    }

    /**
     * One recorded approval.
     */
    private static final class Approval {
        private final int revision;
        private final Date when;

        private Approval(int revision, Date when) {
            this.revision = revision;
            this.when = when;
        }
    }
}
