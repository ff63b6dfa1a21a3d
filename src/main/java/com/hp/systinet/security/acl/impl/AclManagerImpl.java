package com.hp.systinet.security.acl.impl;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.security.acl.Ace;
import com.hp.systinet.security.acl.AclManager;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.DefaultAce;
import com.hp.systinet.security.acl.DefaultAceCondition;
import com.hp.systinet.security.acl.PrincipalCategory;
import com.hp.systinet.security.acl.PrincipalWithActions;
import com.hp.systinet.security.acl.ResourceInfo;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.l10n.L10nSecurity;
import com.hp.systinet.security.role.Principal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang.Validate;
import org.hibernate.SessionFactory;
import org.hibernate.query.NativeQuery;
import org.hibernate.type.StringType;
import org.hp.systinet.localization.LocalizedRuntimeException;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * {@link AclManager} on the database (tables ry_acl_entry, ry_acl_owner, ry_default_ace, ry_default_ace_cond).
 * An ACL entry row grants one action on one resource (artifact local id or artifact type collection id) to an
 * encoded principal, with the role domain and the default ACE it came from, if any. The owner of a resource has
 * one row in ry_acl_owner. The default ACE lock is a read/write lock of this bean, so it is per JVM: it does not
 * guard several JVMs sharing one database.
 */
@Transactional
public class AclManagerImpl implements AclManager {

    /**
     * The row layout is principal, role domain, action, default ACE id, entry id; entries, merge
     * and setAcl read it by these indexes. Ordering by id keeps the merged ACL in insertion order.
     */
    private static final String ENTRIES_QUERY = "SELECT principal, role_domain_id, ace_action, fk_default_ace_id, id "
            + "FROM ry_acl_entry WHERE fk_resource_id = :r ORDER BY id";

    private final ReentrantReadWriteLock defaultAceLock = new ReentrantReadWriteLock();
    private SessionFactory sessionFactory;

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    public void addAcl(List<Ace> aces) {
        for (Ace ace : aces) {
            addAce(ace);
        }
    }

    public void addAcl(ResourceInfo resource, List<PrincipalWithActions> acl) {
        addAcl(resource, acl, Collections.<String>emptySet());
    }

    /**
     * Adds the entries of the ACL but those whose key is in skipped.
     */
    private void addAcl(ResourceInfo resource, List<PrincipalWithActions> acl, Set<String> skipped) {
        for (PrincipalWithActions pwa : acl) {
            String principal = encode(pwa.getPrincipalCategory(), pwa.getPrincipal());
            for (Action action : pwa.getActions()) {
                // The key is built as in setAcl, so entries kept there are not inserted a second
                // time.
                if (!skipped.contains(key(principal, pwa.getDomainId(), action.name()))) {
                    // Entries added through a ResourceInfo never carry a default ACE id.
                    insertEntry(resource.getLongId(), principal, pwa.getDomainId(), action, null);
                }
            }
        }
    }

    public void addAce(Ace ace) {
        PrincipalWithActions pwa = ace.getPrincipalWithActions();
        String principal = encode(ace.getCategory(), pwa.getPrincipal());
        // The default ACE id links the entries, so deleteDefaultAce can cascade or detach them
        // later.
        Long defaultAceId = ace.getDefaultAce() == null ? null : ace.getDefaultAce().getId();
        for (Action action : pwa.getActions()) {
            insertEntry(ace.getResourceId(), principal, ace.getRoleDomainId(), action, defaultAceId);
        }
    }

    /**
     * Keeps the entries (from default ACEs too) that are in the new ACL, deletes the others and adds the missing.
     */
    public void setAcl(ResourceInfo resource, List<PrincipalWithActions> acl) {
        // Wanted keys leave out the default ACE id, so an existing entry from a default ACE
        // satisfies a wanted key and is kept.
        Set<String> wanted = new HashSet<String>();
        for (PrincipalWithActions pwa : acl) {
            for (Action action : pwa.getActions()) {
                wanted.add(key(encode(pwa.getPrincipalCategory(), pwa.getPrincipal()), pwa.getDomainId(), action.name()));
            }
        }
        Set<String> kept = new HashSet<String>();
        for (Object[] row : entries(resource.getLongId())) {
            String k = key((String) row[0], (String) row[1], (String) row[2]);
            if (!wanted.contains(k)) {
                sql("DELETE FROM ry_acl_entry WHERE id = :id", "id", row[4]).executeUpdate();
            } else {
                kept.add(k);
            }
        }
        // Skipping kept keys matters because insertEntry's duplicate check includes the default
        // ACE id. Without the skip, a plain copy would be added beside a kept default-ACE entry.
        addAcl(resource, acl, kept);
    }

    public void deleteAcl(ResourceInfo resource, List<PrincipalWithActions> acl) {
        for (PrincipalWithActions pwa : acl) {
            String principal = encode(pwa.getPrincipalCategory(), pwa.getPrincipal());
            for (Action action : pwa.getActions()) {
                // Deletes every matching entry whatever default ACE it came from; IS NOT DISTINCT
                // FROM makes a null domain match null.
                sql("DELETE FROM ry_acl_entry WHERE fk_resource_id = :r AND principal = :p AND ace_action = :a "
                        + "AND role_domain_id IS NOT DISTINCT FROM :d",
                        "r", resource.getLongId(), "p", principal, "a", action.name(), "d", pwa.getDomainId())
                        .executeUpdate();
            }
        }
    }

    /**
     * Drops the ACL entries and the owner entry of each resource.
     */
    public void deleteAcl(List<ResourceInfo> resources) {
        for (ResourceInfo resource : resources) {
            sql("DELETE FROM ry_acl_entry WHERE fk_resource_id = :r", "r", resource.getLongId()).executeUpdate();
            sql("DELETE FROM ry_acl_owner WHERE fk_resource_id = :r", "r", resource.getLongId()).executeUpdate();
        }
    }

    public List<PrincipalWithActions> getAcl(ResourceInfo resource) {
        Map<String, PrincipalWithActions> acl = new LinkedHashMap<String, PrincipalWithActions>();
        for (Object[] row : entries(resource.getLongId())) {
            // Entries merge by principal and domain, so the same principal in two domains gives
            // two entries.
            merge(acl, row);
        }
        return new ArrayList<PrincipalWithActions>(acl.values());
    }

    public Pair<List<PrincipalWithActions>, List<PrincipalWithActions>> getDefaultNonDefaultAcl(ResourceInfo resource) {
        Map<String, PrincipalWithActions> fromDefault = new LinkedHashMap<String, PrincipalWithActions>();
        Map<String, PrincipalWithActions> other = new LinkedHashMap<String, PrincipalWithActions>();
        for (Object[] row : entries(resource.getLongId())) {
            // row[3] is the default ACE id. A principal with actions from both kinds of entry
            // appears in both lists.
            merge(row[3] != null ? fromDefault : other, row);
        }
        // Entries not from default ACEs come first, as the interface states.
        return new Pair<List<PrincipalWithActions>, List<PrincipalWithActions>>(
                new ArrayList<PrincipalWithActions>(other.values()),
                new ArrayList<PrincipalWithActions>(fromDefault.values()));
    }

    public void changeAclOwner(String currentOwner, String newOwner) {
        // Both ids are decoded and re-encoded, so the queries compare the form encodePrincipal
        // writes.
        String from = Principal.getPrincipalFromEncodedId(currentOwner).encodePrincipal();
        String to = Principal.getPrincipalFromEncodedId(newOwner).encodePrincipal();
        sql("UPDATE ry_acl_owner SET principal = :to WHERE principal = :from", "to", to, "from", from).executeUpdate();
        // entries the new principal already has would become duplicates
        sql("DELETE FROM ry_acl_entry e WHERE e.principal = :from AND EXISTS (SELECT 1 FROM ry_acl_entry o "
                + "WHERE o.principal = :to AND o.fk_resource_id = e.fk_resource_id AND o.ace_action = e.ace_action "
                + "AND o.role_domain_id IS NOT DISTINCT FROM e.role_domain_id "
                + "AND o.fk_default_ace_id IS NOT DISTINCT FROM e.fk_default_ace_id)",
                "from", from, "to", to).executeUpdate();
        sql("UPDATE ry_acl_entry SET principal = :to WHERE principal = :from", "to", to, "from", from).executeUpdate();
    }

    public void setOwnerAce(Long resourceId, Principal owner, String domainId) {
        // The delete first keeps at most one owner row per resource; a null owner only clears it.
        sql("DELETE FROM ry_acl_owner WHERE fk_resource_id = :r", "r", resourceId).executeUpdate();
        if (owner != null) {
            sql("INSERT INTO ry_acl_owner (fk_resource_id, principal, domain_id) VALUES (:r, :p, :d)",
                    "r", resourceId, "p", owner.encodePrincipal(), "d", domainId).executeUpdate();
        }
    }

    /**
     * True for an administrator, for the owner of the resource (from the resource, else from its owner entry),
     * and for a user granted the action by an entry of the user, of one of his groups or of a role he has in
     * the entry's role domain (the resource's domain when the entry has none).
     */
    public boolean isPermitted(SecurityContext ctx, ResourceInfo resource, Action action) {
        // No context or no resource always denies.
        if (ctx == null || resource == null) {
            return false;
        }
        if (ctx.isAdmin()) {
            return true;
        }
        Long id = resource.getLongId();
        Principal owner = resource.getOwner();
        String ownerDomain = resource.getDomain();
        // The owner row is read only when the resource carries no owner; its domain replaces the
        // resource domain unless null.
        if (owner == null && id != null) {
            List<?> rows = sql("SELECT principal, domain_id FROM ry_acl_owner WHERE fk_resource_id = :r", "r", id).list();
            if (!rows.isEmpty()) {
                // Only the first owner row is used.
                Object[] row = (Object[]) rows.get(0);
                owner = Principal.getPrincipalFromEncodedId((String) row[0]);
                ownerDomain = row[1] != null ? (String) row[1] : ownerDomain;
            }
        }
        // The owner is granted every action, so the action is not checked for the owner.
        if (isHeldBy(ctx, owner, ownerDomain)) {
            return true;
        }
        // Without a local id, only an administrator or the owner is permitted.
        if (id == null) {
            return false;
        }
        List<?> rows = sql("SELECT principal, role_domain_id FROM ry_acl_entry WHERE fk_resource_id = :r "
                + "AND ace_action = :a", "r", id, "a", action.name()).list();
        for (Object o : rows) {
            Object[] row = (Object[]) o;
            // An entry without a role domain is checked in the resource's domain, not in the owner
            // row's domain.
            String domain = row[1] != null ? (String) row[1] : resource.getDomain();
            if (isHeldBy(ctx, Principal.getPrincipalFromEncodedId((String) row[0]), domain)) {
                return true;
            }
        }
        return false;
    }

    public List<DefaultAce> getDefaultAcl(Collection<String> roleDomainIds, Collection<String> defaultAceDomainIds) {
        // "1 = 1" lets each optional filter be appended with AND.
        StringBuilder query = new StringBuilder("SELECT id, name, category, ace_action, role_domain_id, "
                + "default_ace_domain_id FROM ry_default_ace WHERE 1 = 1");
        List<Object> params = new ArrayList<Object>();
        // A null or empty collection adds no filter, so passing both empty returns every default
        // ACE.
        if (roleDomainIds != null && !roleDomainIds.isEmpty()) {
            query.append(" AND role_domain_id IN (:roleDomains)");
            params.add("roleDomains");
            params.add(roleDomainIds);
        }
        if (defaultAceDomainIds != null && !defaultAceDomainIds.isEmpty()) {
            query.append(" AND default_ace_domain_id IN (:aceDomains)");
            params.add("aceDomains");
            params.add(defaultAceDomainIds);
        }
        query.append(" ORDER BY id");
        List<DefaultAce> result = new ArrayList<DefaultAce>();
        for (Object o : sql(query.toString(), params.toArray()).list()) {
            Object[] row = (Object[]) o;
            DefaultAce ace = new DefaultAce();
            ace.setId(((Number) row[0]).longValue());
            ace.setName((String) row[1]);
            // valueOf throws IllegalArgumentException for a stored name that is not an enum
            // constant.
            ace.setCategory(PrincipalCategory.valueOf((String) row[2]));
            ace.setAction(Action.valueOf((String) row[3]));
            ace.setRoleDomainId((String) row[4]);
            ace.setDefaultAceDomainId((String) row[5]);
            // One extra query per default ACE loads its conditions.
            ace.setConditions(loadConditions(ace.getId()));
            result.add(ace);
        }
        return result;
    }

    public void addDefaultAcl(List<DefaultAce> defaultAces) {
        for (DefaultAce defaultAce : defaultAces) {
            addDefaultAce(defaultAce);
        }
    }

    /**
     * Stores the default ACE under a new id, which is set on it.
     */
    public void addDefaultAce(DefaultAce defaultAce) {
        // Validate.notNull throws IllegalArgumentException before anything is written.
        Validate.notNull(defaultAce.getName());
        Validate.notNull(defaultAce.getAction());
        // The id is drawn first so the condition rows can reference it.
        Long id = ((Number) sql("SELECT NEXT VALUE FOR ry_default_ace_seq").uniqueResult()).longValue();
        // A missing category is stored as ROLE and written back to the object below.
        PrincipalCategory category = defaultAce.getCategory() == null ? PrincipalCategory.ROLE : defaultAce.getCategory();
        sql("INSERT INTO ry_default_ace (id, name, category, ace_action, role_domain_id, default_ace_domain_id) "
                + "VALUES (:id, :n, :c, :a, :rd, :dd)", "id", id, "n", defaultAce.getName(), "c", category.name(),
                "a", defaultAce.getAction().name(), "rd", defaultAce.getRoleDomainId(),
                "dd", defaultAce.getDefaultAceDomainId()).executeUpdate();
        for (DefaultAceCondition condition : defaultAce.getConditions()) {
            sql("INSERT INTO ry_default_ace_cond (fk_default_ace_id, category, cond_operator, tax_uri, val) "
                    + "VALUES (:id, :c, :o, :t, :v)", "id", id,
                    "c", condition.getCategory() == null ? null : condition.getCategory().name(),
                    "o", condition.getOperator() == null ? null : condition.getOperator().name(),
                    "t", condition.getTaxUri(), "v", condition.getValue()).executeUpdate();
        }
        // Id and category are set on the object only after all inserts have run.
        defaultAce.setId(id);
        defaultAce.setCategory(category);
    }

    public DefaultAce addDefaultAce(String roleName, Action action, Set<DefaultAceCondition> conditions,
                                    String roleDomainId, String defaultAceDomainId) {
        DefaultAce defaultAce = new DefaultAce();
        defaultAce.setName(roleName);
        defaultAce.setCategory(PrincipalCategory.ROLE);
        defaultAce.setAction(action);
        // The conditions are copied, so later changes to the caller's set do not reach the default
        // ACE.
        defaultAce.setConditions(conditions == null ? null : new HashSet<DefaultAceCondition>(conditions));
        defaultAce.setRoleDomainId(roleDomainId);
        defaultAce.setDefaultAceDomainId(defaultAceDomainId);
        addDefaultAce(defaultAce);
        return defaultAce;
    }

    /**
     * Without cascade, the entries created from the default ACE stay as ordinary entries.
     */
    public void deleteDefaultAce(DefaultAce defaultAce, boolean cascadeDelete) {
        Long id = defaultAce.getId();
        // With cascade the entries go; otherwise they lose the link and afterwards count as
        // non-default entries.
        if (cascadeDelete) {
            sql("DELETE FROM ry_acl_entry WHERE fk_default_ace_id = :id", "id", id).executeUpdate();
        } else {
            sql("UPDATE ry_acl_entry SET fk_default_ace_id = NULL WHERE fk_default_ace_id = :id", "id", id)
                    .executeUpdate();
        }
        // Rows referring to the default ACE are removed or detached before its own row.
        sql("DELETE FROM ry_default_ace_cond WHERE fk_default_ace_id = :id", "id", id).executeUpdate();
        sql("DELETE FROM ry_default_ace WHERE id = :id", "id", id).executeUpdate();
    }

    public Iterator<Long> getResourcesWithDefaultAce(DefaultAce defaultAce) {
        List<Long> ids = new ArrayList<Long>();
        // The ids are distinct and ascending, and they are read into a list, so the iterator does
        // not depend on the session.
        for (Object id : sql("SELECT DISTINCT fk_resource_id FROM ry_acl_entry WHERE fk_default_ace_id = :id "
                + "ORDER BY fk_resource_id", "id", defaultAce.getId()).list()) {
            ids.add(((Number) id).longValue());
        }
        return ids.iterator();
    }

    /**
     * Waits for the exclusive lock and holds it until the current transaction ends. A thread holding only the
     * shared lock cannot take the exclusive one (it would wait for itself).
     */
    public void acquireExclusiveLockOnDefaultAce() {
        // A ReentrantReadWriteLock cannot upgrade read to write, so lock() would block forever;
        // this fails fast instead. A thread that already holds the write lock may take it again.
        if (defaultAceLock.getReadHoldCount() > 0 && !defaultAceLock.isWriteLockedByCurrentThread()) {
            throw new LocalizedRuntimeException(new L10nSecurity("default_acl_lock_upgrade"));
        }
        holdUntilTransactionEnd(defaultAceLock.writeLock());
    }

    /**
     * Waits for the shared lock and holds it until the current transaction ends.
     */
    public void acquireSharedLockOnDefaultAce() {
        // A thread holding the write lock may also take the read lock; the other way round is
        // refused above.
        holdUntilTransactionEnd(defaultAceLock.readLock());
    }

    /**
     * @return true if the principal is the user of the context, one of his groups or a role he has in the domain
     */
    static boolean isHeldBy(SecurityContext ctx, Principal principal, String domainId) {
        // A resource without an owner never matches.
        if (principal == null) {
            return false;
        }
        String name = principal.getPrincipalName();
        if (PrincipalCategory.USER.equals(principal.getPrincipalCategory())) {
            // Users match by name and groups by the context's groups; any other category is taken
            // as a role in the given domain.
            return name.equals(ctx.getName());
        } else if (PrincipalCategory.GROUP.equals(principal.getPrincipalCategory())) {
            return ctx.getGroups() != null && ctx.getGroups().contains(name);
        }
        return ctx.isInRole(name, domainId);
    }

    private static void holdUntilTransactionEnd(final Lock lock) {
        // Blocks until the lock is free. Without transaction synchronization it is released at
        // once, so the call only waits for other holders.
        lock.lock();
        if (!TransactionSynchronizationManager.isSynchronizationActive()) {
            lock.unlock();
            return;
        }
        // afterCompletion runs on commit and on rollback, so each call's hold is released. Nested
        // calls each register their own unlock, keeping the reentrant hold count balanced.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            public void afterCompletion(int status) {
                lock.unlock();
            }
        });
    }

    private void insertEntry(Long resourceId, String principal, String domainId, Action action, Long defaultAceId) {
        Object[] params = {"r", resourceId, "p", principal, "d", domainId, "a", action.name(), "f", defaultAceId};
        // A duplicate means all five values are equal, with null equal to null.
        Number count = (Number) sql("SELECT COUNT(*) FROM ry_acl_entry WHERE fk_resource_id = :r AND principal = :p "
                + "AND role_domain_id IS NOT DISTINCT FROM :d AND ace_action = :a "
                + "AND fk_default_ace_id IS NOT DISTINCT FROM :f", params).uniqueResult();
        if (count.intValue() == 0) {
            sql("INSERT INTO ry_acl_entry (fk_resource_id, principal, role_domain_id, ace_action, fk_default_ace_id) "
                    + "VALUES (:r, :p, :d, :a, :f)", params).executeUpdate();
        }
    }

    private List<Object[]> entries(Long resourceId) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Object o : sql(ENTRIES_QUERY, "r", resourceId).list()) {
            rows.add((Object[]) o);
        }
        return rows;
    }

    /** Adds the action of the entry row to the merged entry of its principal and domain. */
    private static void merge(Map<String, PrincipalWithActions> acl, Object[] row) {
        // The action is left out of the key, so all actions of one principal and domain merge into
        // one entry.
        String k = key((String) row[0], (String) row[1], "");
        Action action = Action.valueOf((String) row[2]);
        PrincipalWithActions pwa = acl.get(k);
        if (pwa == null) {
            acl.put(k, new PrincipalWithActions(Principal.getPrincipalFromEncodedId((String) row[0]),
                    (String) row[1], action));
        } else if (!pwa.getActions().contains(action)) {
            pwa.getActions().add(action);
        }
    }

    private Set<DefaultAceCondition> loadConditions(Long defaultAceId) {
        Set<DefaultAceCondition> conditions = new HashSet<DefaultAceCondition>();
        for (Object o : sql("SELECT category, cond_operator, tax_uri, val FROM ry_default_ace_cond "
                + "WHERE fk_default_ace_id = :id", "id", defaultAceId).list()) {
            Object[] row = (Object[]) o;
            DefaultAceCondition condition = new DefaultAceCondition();
            condition.setCategory(row[0] == null ? null : DefaultAceCondition.ConditionCategory.valueOf((String) row[0]));
            condition.setOperator(row[1] == null ? null : DefaultAceCondition.Operator.valueOf((String) row[1]));
            condition.setTaxUri((String) row[2]);
            condition.setValue((String) row[3]);
            conditions.add(condition);
        }
        return conditions;
    }

    /**
     * Any category but GROUP or ROLE, null included, is encoded as a user.
     */
    private static String encode(PrincipalCategory category, String name) {
        if (PrincipalCategory.GROUP.equals(category)) {
            return Principal.getGroupPrincipal(name).encodePrincipal();
        } else if (PrincipalCategory.ROLE.equals(category)) {
            return Principal.getRolePrincipal(name).encodePrincipal();
        }
        return Principal.getUserPrincipal(name).encodePrincipal();
    }

    private static String key(String principal, String domainId, String action) {
        // A null domain becomes the text "null", the same on every side that builds keys; e.g.
        // key("p", "d", "READ") is "p\nd\nREAD".
        return principal + '\n' + domainId + '\n' + action;
    }

    /**
     * @param nameValuePairs parameter names and values, alternating; a collection value binds a list
     */
    private NativeQuery<?> sql(String query, Object... nameValuePairs) {
        NativeQuery<?> q = sessionFactory.getCurrentSession().createNativeQuery(query);
        // Arguments must come in name/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            String name = (String) nameValuePairs[i];
            Object value = nameValuePairs[i + 1];
            if (value == null) {
                // Null is bound with an explicit string type rather than untyped; IS NOT DISTINCT
                // FROM then matches it against null columns.
                q.setParameter(name, null, StringType.INSTANCE);
            } else if (value instanceof Collection) {
                q.setParameterList(name, (Collection<?>) value);
            } else {
                q.setParameter(name, value);
            }
        }
        return q;
    }
}
