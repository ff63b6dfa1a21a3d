package com.hp.systinet.platform.impl;

import com.hp.systinet.annotation.NotNull;
import com.hp.systinet.audit.Event;
import com.hp.systinet.audit.EventDispatcher;
import com.hp.systinet.audit.EventFactory;
import com.hp.systinet.audit.EventResult;
import com.hp.systinet.lang.Pair;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.platform.RepositoryServiceAcl;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.platform.persistence.dao.basic.CollectionDao;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.platform.sdm.ReadonlyPropertiesSetter;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.ResourceInfoFactory;
import com.hp.systinet.repository.acl.ArtifactAclChangeCallback;
import com.hp.systinet.repository.acl.DefaultOwnerIfc;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.exceptions.AccessControlException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.ArtifactTool;
import com.hp.systinet.repository.sdm.CollectionNamingStrategy;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.structures.FailInfo;
import com.hp.systinet.repository.structures.RepositoryCallContext;
import com.hp.systinet.repository.structures.ResultStatus;
import com.hp.systinet.security.acl.AclManager;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.Authorizer;
import com.hp.systinet.security.acl.DefaultAce;
import com.hp.systinet.security.acl.DefaultAceAccessChecker;
import com.hp.systinet.security.acl.DefaultAceAccessFilter;
import com.hp.systinet.security.acl.DefaultAceCondition;
import com.hp.systinet.security.acl.PrincipalCategory;
import com.hp.systinet.security.acl.PrincipalWithActions;
import com.hp.systinet.security.acl.ResourceInfo;
import com.hp.systinet.security.acl.ResourceInfoImpl;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.security.role.Principal;
import com.hp.systinet.security.role.RoleEvaluator;
import com.hp.systinet.security.util.PrincipalNameUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.hp.systinet.localization.L10n;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * Access control and ACL-related methods for Repository service.
 */

public class RepositoryServiceAclImpl implements RepositoryServiceAcl, InitializingBean {

  /**
   * Call context key. Boolean.TRUE under it suppresses the CHANGE_OWNER audit event in
   * changeDataOwnership.
   */
  public static final String REPO_CALL_CTX_DISABLE_CHANGEOWNER_EVENT = "repository.call.context.disable.changeowner.event";

  /**
   * Shared arrays, only wrapped by Arrays.asList for checks and never modified.
   */
  private static final Action[] ACTION_WRITE_OWNERSHIP = {Action.WRITE_OWNERSHIP};
  private static final Action[] ACTION_WRITE_ACL = {Action.WRITE_ACL};

  private ArtifactDao artifactDao;
  private CollectionNamingStrategy collectionNamingStrategy;
  private CollectionDao collectionDao;
  private Authorizer authorizer;
  private AclManager aclManager;
  private ArtifactTool artifactTool;
  private com.hp.systinet.repository.acl.DefaultAclArtifactHelper defaultAclArtifactHelper;
  private RepositoryCallContext repositoryCallContext;
  private CategoryPropertyCompletionHandler categoryHandler;
  private ResourceInfoFactory resourceInfoFactory;
  private RoleEvaluator roleEvaluator;

  @Autowired(required = true)
  private ArtifactFactory artifactFactory;

  @Autowired(required = true)
  private EventFactory eventFactory;

  @Autowired
  ArtifactRegistry artifactRegistry;

  @Autowired
  private DefaultOwnerIfc defOwnerMgr;

  private String modelId;

  /**
   * Built once in afterPropertiesSet and read-only afterwards.
   */
  private Map<String, Set<String>> collectionMapping;

  /**
   * Takes a list of {@link Uuid}s and returns a sublist of those entries for which caller of this method  is allowed to
   * access to their corresponding resources with corresponding actions. {@link Uuid}s of artifacts that do not exist
   * are returned as well.
   *
   * @param artifactIds            list of artifact {@link Uuid}s to check
   * @param actions                list of actions that must be allowed on the artifact
   * @param notPermittedArtifactIds empty list that will be filled with {@link Uuid}s that were not allowed by this check. May be null.
   * @return list of {@link Uuid}s with resources the caller is allowed to access with given actions
   */
  public List<Uuid> filterPermittedResources(List<Uuid> artifactIds, Collection<Action> actions, List<Uuid> notPermittedArtifactIds) {

    Validate.notNull(artifactIds);
    Validate.notNull(actions);

    // Resolves uuids to localIds.
    List<Long> localIds = artifactDao.uuidsToLocalIds(artifactIds);

    List<Uuid> existingUuids = new ArrayList<Uuid>();
    List<Uuid> notExistingUuids = new ArrayList<Uuid>();
    List<Long> existingLocalIds = new ArrayList<Long>();

    //filter not existing uuids - deleted artifacts
    for (int i = 0; i < artifactIds.size(); i++) {
      // Relies on uuidsToLocalIds returning a list parallel to artifactIds, with null for each
      // uuid that has no artifact.
      if (localIds.get(i) != null) {
        existingUuids.add(artifactIds.get(i));
        existingLocalIds.add(localIds.get(i));
      } else {
        notExistingUuids.add(artifactIds.get(i));
      }
    }

    // The not-existing list is reused as the result. Unknown uuids are therefore reported as
    // permitted and come first, followed by the permitted existing ones in input order.
    List<Uuid> returnList = notExistingUuids;

    if (existingUuids.size() > 0) {
      // The authorizer is consulted only when at least one uuid resolved. An all-missing input
      // returns without any access check.
      returnList.addAll(filterPermittedResources(existingUuids, actions, existingLocalIds, notPermittedArtifactIds));
    }

    return returnList;
  }

  /**
   * Takes a list of {@link Uuid}s and its associated resource local ids and returns
   * a sublist of those entries for which caller of this method  is allowed to
   * access to their corresponding resources with corresponding actions.
   *
   * @param artifactIds            list with {@link Uuid}s to filter
   * @param actions                list of {@link Action}s each of which must be allowed on the artifact
   * @param localIds               ordered list with resource ids
   * @param notPermittedArtifactIds empty list that will contain on exit all {@link Uuid}s that were not allowed
   *                               by this check if non-null
   * @return List of {@link Uuid}s referencing resources the caller is permitted to access
   */
  private List<Uuid> filterPermittedResources(List<Uuid> artifactIds, Collection<Action> actions, List<Long> localIds, List<Uuid> notPermittedArtifactIds) {
    Validate.notNull(artifactIds);
    Validate.notNull(actions);

    List<ResourceInfo> resourceInfos = resourceInfoFactory.createResourceInfos(artifactIds, localIds);

    return filterPermittedResources(artifactIds, actions, localIds, resourceInfos, notPermittedArtifactIds);
  }

  private List<Uuid> filterPermittedResources(List<Uuid> artifactIds, Collection<Action> actions,
      List<Long> localIds, List<ResourceInfo> resources, List<Uuid> notPermittedArtifactIds) {
    Validate.notNull(artifactIds);
    Validate.notNull(actions);
    Validate.notNull(resources);

    // The out list is emptied first, so on return it holds only this call's rejections.
    if (notPermittedArtifactIds != null) {
      notPermittedArtifactIds.clear();
    }

    List<ResourceInfo> nonPermittedResources = new ArrayList<ResourceInfo>();

    List<ResourceInfo> filteredResources = authorizer.filterPermittedResources(SecurityContext.current(), resources, actions, nonPermittedResources);

    // Mapping back by position depends on the authorizer returning the permitted resources in the
    // same order as the input list. Results from getSublistInListIndices are only complete under
    // that ordering.
    List<Integer> filteredIndices = getSublistInListIndices(resources, filteredResources);

    List<Uuid> filteredArtifactIds = filterListByIndices(artifactIds, filteredIndices);

    if (notPermittedArtifactIds != null) {
      notPermittedArtifactIds.addAll(filterListByIndicesComplement(artifactIds, filteredIndices));
    }

    return filteredArtifactIds;
  }

  /**
   * Prepends FailInfos with null exceptions for the given artifacts to the
   * fail infos of the operation status.
   * <p/>
   * The note: the <code>FailInfo</code> objects created in this fashion are ALWAYS
   * placed at the very beginning of the fail info list - they are immediately
   * followed by FailInfo objects from operation
   *
   * @param resultStatus operation status from operation call
   * @param artifactUuids list of artifacts to be added with failInfo objects as specified above
   * @throws IllegalArgumentException one or more of the method's arguments is null, resultStatus.getFailInfos() is null
   */
  private void prependArtifactFailInfos(ResultStatus resultStatus, List<Uuid> artifactUuids) {
    Validate.notNull(resultStatus);
    Validate.notNull(resultStatus.getFailInfos());
    Validate.notNull(artifactUuids);

    int idx = 0;
    List<FailInfo> failInfos = resultStatus.getFailInfos();
    for (Uuid uuid: artifactUuids) {
      // idx keeps the new entries in input order and ahead of any fail infos already present.
      failInfos.add(idx++, new FailInfo(uuid, null, null, null));
    }
  }

  /**
   * Prepends FailInfos with AccessControlExceptions
   * saying that the artifact could not be accessed due to missing permission.
   *
   * @param resultStatus operation status whose fail infos are prepended
   * @param artifactUuids list of artifacts that failed due to access restriction
   * @throws IllegalArgumentException one or more of the method arguments is null
   */
  public void prependArtifactNotAccessibleFailInfos(ResultStatus resultStatus, List<Uuid> artifactUuids) {
    Validate.notNull(resultStatus);
    Validate.notNull(resultStatus.getFailInfos());
    Validate.notNull(artifactUuids);

    int idx = 0;
    List<FailInfo> failInfos = resultStatus.getFailInfos();
    for (Uuid uuid : artifactUuids) {
      // Each inaccessible artifact gets its own AccessControlException, naming the caller and the
      // uuid. The exception is stored in the FailInfo rather than thrown.
      L10n msg = new L10nRepository("cannot_access_artifact")
          .arg(SecurityContext.current().getName()).arg(uuid.toString());
      AccessControlException exc = new AccessControlException(msg);
      // Inserted at idx rather than appended. Calling this after another prepend therefore places
      // these entries before the earlier ones.
      failInfos.add(idx++, new FailInfo(uuid, null, exc, exc.getLocalizedMessage()));
    }
  }

  /**
   * Returns, for each element of sublist, its index in list, in one forward pass. It only works
   * when sublist keeps the same relative order as list. For example, list [A,B,C,D] and sublist
   * [B,D] give [1,3]. If sublist were [D,B], D is matched at 3 and B is never found, so only [3]
   * comes back. When list holds equal elements, the earliest unused match is taken. An empty
   * sublist gives an empty result.
   */
  private List<Integer> getSublistInListIndices(List<?> list, List<?> sublist) {
    List<Integer> sublistInListIndices = new ArrayList<Integer>();
    int sublistIdx = 0;
    if (sublistIdx < sublist.size()) {
      Object sublistElement = sublist.get(sublistIdx);
      for (int listIdx = 0; listIdx < list.size(); listIdx++) {
        if (list.get(listIdx).equals(sublistElement)) {
          sublistInListIndices.add(listIdx);
          sublistIdx++;
          if (sublistIdx == sublist.size()) {
            return sublistInListIndices;
          }
          sublistElement = sublist.get(sublistIdx);
        }
      }
    }
    return sublistInListIndices;
  }

  /**
   * Output follows the order of indices, not the order of list. Every index must lie within list.
   */
  private static <E> List<E> filterListByIndices(List<E> list, List<Integer> indices) {
    Validate.notNull(list);
    Validate.notNull(indices);

    List<E> outList = new ArrayList<E>(indices.size());
    for (Integer idx : indices) {
      outList.add(list.get(idx));
    }

    return outList;
  }

  /**
   * Returns the elements of list whose positions are not in indices, in list order. For example,
   * list [A,B,C,D] with indices [3,1] gives [A,C]. The indices list passed in is sorted in place,
   * so the caller's list is reordered.
   */
  private <E> List<E> filterListByIndicesComplement(List<E> list, List<Integer> indices) {
    Validate.notNull(list);
    Validate.notNull(indices);

    List<E> outList = new ArrayList<E>(list.size() - indices.size());

    Collections.sort(indices);

    int indicesIdx = 0;
    for (int idx = 0; idx < list.size(); idx++) {
      // The Integer is unboxed for the comparison with the int position. Because indices is
      // sorted, a single pointer walks it in step with list.
      if (indicesIdx < indices.size() && indices.get(indicesIdx) == idx) {
        indicesIdx++;
      } else {
        outList.add(list.get(idx));
      }
    }

    return outList;
  }

  /**
   * Verifies whether the caller of this method is allowed to access resources defined by given <code>artifactIds</code>
   * with given <code>action</code>.
   *
   * @param action actions to check
   * @param artifactIds list of {@link Uuid}s to check access to
   * @param notPermittedArtifactIds {@link Uuid}s of resources that are not allowed for the caller with given <code>action</code>.
   *                                 The out parameter.
   * @param localIds list of LocalIds associated with {@link Uuid}s. The out parameter.
   * @param filteredLocalIds list of LocalIds for valid resources. This list does NOT contain LocalIds for resource
   *                         where the caller does not have <code>action</code> permission. The out parameter.
   * @return list of {@link Uuid}s with resources that fulfills access control.
   */
  private List<Uuid> checkGenericAccess(Action[] action, List<Uuid> artifactIds, List<Uuid> notPermittedArtifactIds,
                                        List<Long> localIds, List<Long> filteredLocalIds) {
    Validate.notNull(action);
    Validate.notNull(artifactIds);
    Validate.notNull(notPermittedArtifactIds);
    Validate.notNull(localIds);
    Validate.notNull(filteredLocalIds);

    // The out lists are cleared so they end up parallel to artifactIds (localIds) and to the
    // returned uuids (filteredLocalIds).
    localIds.clear();
    filteredLocalIds.clear();

    localIds.addAll(artifactDao.uuidsToLocalIds(artifactIds));

    List<Uuid> filteredArtifactIds = filterPermittedResources(artifactIds, Arrays.asList(action), localIds, notPermittedArtifactIds);

    // localIds is parallel to artifactIds, so the positions of the permitted uuids pick out their
    // local ids.
    List<Integer> filteredIndices = getSublistInListIndices(artifactIds, filteredArtifactIds);

    filteredLocalIds.addAll(filterListByIndices(localIds, filteredIndices));

    return filteredArtifactIds;
  }

  /**
   * Changes the owner of a single artifact.
   *
   * @param artifactUuid - uuid of an artifact to be modified
   * @param newOwnerName  - new owner
   * @throws com.hp.systinet.repository.exceptions.RepositoryException the change failed for the artifact
   */
  public void changeDataOwnership(final Uuid artifactUuid, final String newOwnerName) {
    Validate.notNull(artifactUuid);
    Validate.notNull(newOwnerName);

    List<Uuid> artifactUuids = new ArrayList<Uuid>();
    artifactUuids.add(artifactUuid);
    ResultStatus resultStatus = changeDataOwnership(artifactUuids, newOwnerName);
    if (!resultStatus.isOk()) {
      // A failure without an exception means the DAO did not change the owner, so a generic
      // RepositoryException is raised for it. Otherwise the recorded exception is rethrown.
      if (resultStatus.getFailInfos().get(0).getException() == null) {
        throw new RepositoryException(new L10nRepository("cannot_change_owner").arg(artifactUuid), resultStatus.getFailInfos().get(0));
      }
      throw (RepositoryException)resultStatus.getFailInfos().get(0).getException();
    }
    // setOwnerAce is called with a null domain, so the owner and domain are reloaded from storage,
    // which by now holds the new owner.
    setOwnerAce(artifactUuid, newOwnerName, null);

  }

  private String printUuidList(List<Uuid> uuids) {
    StringBuilder sb = new StringBuilder();
    if (uuids != null) {
      for (int i = 0; i < uuids.size(); i++) {
        Uuid uuid = uuids.get(i);
        if (i > 0) sb.append(",");
        sb.append(uuid.toString());
      }
    }
    return sb.toString();
  }

  /**
   * Changes the owner of the given artifacts and fires an audit event.
   *
   * @param artifactUuids artifacts to be modified
   * @param newOwnerName new owner
   * @return result array for each artifact parameter passed. on success the status object contains
   *         null, on error - an exception with failure details (for more details see
   *         {@link com.hp.systinet.repository.structures.FailInfo}
   * @throws IllegalArgumentException null value passed for artifactUuids or for newOwnerName
   */
  public ResultStatus changeDataOwnership(final List<Uuid> artifactUuids,
                                          final String newOwnerName)
  {
    Validate.notNull(artifactUuids);
    Validate.notNull(newOwnerName);

    // Stays null if an exception escapes before the status is built. The finally block uses that
    // to log ERROR instead of reading the status.
    ResultStatus resultStatus = null;
    // an audit event is fired also for cases when a business operation throws ACEs or a RE.
    try {
      List<Long> localIds = new ArrayList<Long>(artifactUuids.size());
      List<Long> filteredLocalIds = new ArrayList<Long>(artifactUuids.size());
      List<Uuid> notPermittedArtifactIds = new ArrayList<Uuid>();

      List<Uuid> filteredArtifactIds = checkGenericAccess(ACTION_WRITE_OWNERSHIP,
          artifactUuids, notPermittedArtifactIds, localIds, filteredLocalIds);

      List<Long> okFilteredLocalIds = artifactDao.changeOwner(filteredLocalIds, newOwnerName);
      // The DAO is expected to return the ids it changed as an ordered subsequence of
      // filteredLocalIds. Their positions then select the matching uuids.
      List<Integer> okFilteredIndices = getSublistInListIndices(filteredLocalIds, okFilteredLocalIds);
      List<Uuid> okFilteredArtifactsIds = filterListByIndices(filteredArtifactIds, okFilteredIndices);

      List<Long> historyLocalIds = artifactDao.uuidsToHistoricalLocalIds(filteredArtifactIds);
      // removeAll drops every null entry, one for each permitted artifact that has no historical
      // row.
      historyLocalIds.removeAll(Arrays.<Long>asList(new Long[]{null}));

      artifactDao.changeOwnerOfHistoricalArtifacts(historyLocalIds, newOwnerName);

      resultStatus = new ResultStatus(okFilteredArtifactsIds);

      // Permitted artifacts whose owner did not change are reported with FailInfos that carry no
      // exception.
      List<Uuid> notOkFilteredArtifactsIds = filterListByIndicesComplement(filteredArtifactIds, okFilteredIndices);
      prependArtifactFailInfos(resultStatus, notOkFilteredArtifactsIds);

      // This runs after the previous prepend, so access-denied failures come first, then DAO
      // failures, then any others. The single-uuid overload reads failure 0 and depends on this
      // order.
      prependArtifactNotAccessibleFailInfos(resultStatus, notPermittedArtifactIds);

      // set ownership ACE to ok resources
      for (Uuid uuid : resultStatus.getOkIds()) {
        setOwnerAce(uuid, newOwnerName, null);
      }

      return resultStatus;
    }
    finally {
      // check for disabling event firing in the repository call context
      // this is useful e.g. for a case when an artifact is created using
      // default 'CREATE' operation and next 'CHANGE_OWNER' event is NOT
      // desirable on the audit logg
      if (!Boolean.TRUE.equals(repositoryCallContext.get(REPO_CALL_CTX_DISABLE_CHANGEOWNER_EVENT))) {
        String artifactUuidsStr = printUuidList(artifactUuids);
        String okArtifactUuidsStr;
        if (resultStatus != null) {
          okArtifactUuidsStr = printUuidList(resultStatus.getOkIds());
        } else {
          okArtifactUuidsStr = "";
        }
        EventResult result;
        // Result rules: fail infos together with ok ids give ERROR_PARTIAL, fail infos alone give
        // ERROR, no fail infos give INFO. For example, 3 uuids with 2 changed and 1 denied is
        // logged as ERROR_PARTIAL.
        if (resultStatus != null) {
          if (resultStatus.getFailInfos().size() > 0) {
            if (resultStatus.getOkIds().size() > 0) {
              result = EventResult.ERROR_PARTIAL;
            } else {
              result = EventResult.ERROR;
            }
          } else {
            result = EventResult.INFO;
          }
        } else {
          // Reached when an exception left the try block before a status existed.
          result = EventResult.ERROR;
        }

        L10n detail = new L10nRepository("change_data_ownership_to__detail").arg(newOwnerName).arg(okArtifactUuidsStr);

        Event event = eventFactory.createEvent(RepositoryBulkAuditEvent.getBaseDescriptor(), RepositoryBulkAuditEvent.CHANGE_OWNER, result, artifactUuidsStr, detail.toString());

        EventDispatcher.fire(event);
      }
    }
  }

  /**
   * Changes the owner of ACLs and related artifacts. An audit event is fired also when an exception
   * is thrown during the execution of this method.
   *
   * @param currentOwner Current owner
   * @param newOwner     New owner
   * @param changedUuids For output - get list of changed artifact {@link Uuid}s or <code>null</code>
   */
  public void changeDataAndAclOwnership(final String currentOwner, final String newOwner, List<Uuid> changedUuids) {
    Validate.notNull(currentOwner);
    Validate.notNull(newOwner);

    // Starts as ERROR so any exception is audited as a failure. The access check overwrites it
    // with ERROR_ACCESS_DENIED just before throwing.
    EventResult result = EventResult.ERROR;
    int changedCount = 0;
    try {
      //Check user rights.
      SecurityContext securityContext = SecurityContext.current();
      // Only an administrator or the current owner may move everything from currentOwner to
      // newOwner.
      if (!securityContext.isAdmin() &&
          !PrincipalNameUtils.isOwnerEqualToContextHolder(currentOwner, securityContext)) {
        L10n msg = new L10nRepository("cannot_update_artifacts").arg(securityContext.getName());
        result = EventResult.ERROR_ACCESS_DENIED;
        throw new AccessControlException(msg);
      }

      //Change ACLs.
      aclManager.changeAclOwner(currentOwner, newOwner);

      //Change artifacts.
      // update changed uuids out param
      List<Uuid> tmpChangedUuids = artifactDao.changeOwner(currentOwner, newOwner);
      for (Uuid uuid : tmpChangedUuids) {
        setOwnerAce(uuid, newOwner, null);
        changedCount++;
        // changedUuids is appended to, not cleared. A caller reusing a list keeps its earlier
        // entries.
        if (changedUuids != null) {
          changedUuids.add(uuid);
        }
      }

      result = EventResult.INFO;
    } finally {
      // The message has to be compiled even in case of an error.
      L10n resource = new L10nRepository("change_data_ownership_from_to__resource").arg(currentOwner);
      // changedCount counts only the artifacts processed before any failure, so the audit detail
      // reports partial progress.
      L10n detail = new L10nRepository("change_data_ownership_from_to__detail").arg(newOwner).arg(changedCount);

      Event event = eventFactory.createEvent(RepositoryBulkAuditEvent.getBaseDescriptor(), RepositoryBulkAuditEvent.CHANGE_OWNER, result, resource.toString(), detail.toString());

      EventDispatcher.fire(event);
    }
  }


  /**
   * Takes a {@link Uuid} of an artifact and returns its ACL.
   *
   * @param artifactUuid Artifact whose ACL is retrieved
   * @return Actual ACL
   * @throws IllegalArgumentException <code>uuid</code> is <code>null</code>
   */
  public List<PrincipalWithActions> getAcl(final Uuid artifactUuid) {
    Validate.notNull(artifactUuid);

    ResourceInfo resourceInfo = resourceInfoFactory.createResourceInfo(artifactUuid);

    return aclManager.getAcl(resourceInfo);
  }

  /**
   * Returns the default and non-default ACL of the resource identified by <code>uuid</code>.
   * @param artifactUuid Artifact whose ACL and default ACL is retrieved
   * @return Actual ACL of an artifact
   * @throws IllegalArgumentException <code>uuid</code> is <code>null</code>
   */
  public Pair<List<PrincipalWithActions>, List<PrincipalWithActions>> getDefaultNonDefaultAcl(final Uuid artifactUuid) {
    Validate.notNull(artifactUuid);

    ResourceInfo resourceInfo = resourceInfoFactory.createResourceInfo(artifactUuid);

    return aclManager.getDefaultNonDefaultAcl(resourceInfo);
  }

  /**
   * Returns the actions the current user is permitted to perform on an artifact with specified uuid.
   *
   * @param id artifact uuid
   * @return permitted actions for an artifact with specified uuid
   */
  public List<Action> getEffectiveActions(Uuid id) {
    ResourceInfo ri = resourceInfoFactory.createResourceInfo(id);
    return authorizer.getEffectiveActions(SecurityContext.current(), ri);
  }

  /**
   * Adds, removes or replaces ACL entries of the given artifacts the caller may write ACL of.
   * Artifacts the caller has no permission to are reported as failures in the result.
   */
  public ResultStatus modifyAclGeneric(List<Uuid> artifactUuids, List<PrincipalWithActions> principalsWithActions, RepositoryServiceImpl.AclAction aclAction) {
    Validate.notNull(artifactUuids);
    Validate.notNull(principalsWithActions);

    List<Uuid> notPermittedArtifactIds = new ArrayList<Uuid>();

    ResultStatus resultStatus;

    // Adding or removing an empty entry list changes nothing. Every uuid is reported ok without an
    // existence or access check. An empty ACL_UPDATE still goes through and hands the empty list
    // to setAcl.
    if (principalsWithActions.isEmpty() &&
        (aclAction == RepositoryServiceImpl.AclAction.ACL_ADD || aclAction == RepositoryServiceImpl.AclAction.ACL_REMOVE)) {
      resultStatus = new ResultStatus(artifactUuids);
    } else {

      List<Long> localIds = new ArrayList<Long>(artifactUuids.size());
      List<Long> filteredLocalIds = new ArrayList<Long>(artifactUuids.size());

      List<Uuid> filteredArtifactIds = checkGenericAccess(ACTION_WRITE_ACL,
          artifactUuids, notPermittedArtifactIds, localIds, filteredLocalIds);

      if (filteredArtifactIds.size() > 0) {
        List<ResourceInfo> resourceInfos = resourceInfoFactory.createResourceInfos(filteredArtifactIds, filteredLocalIds);

        // filteredLocalIds is parallel to filteredArtifactIds, so each ResourceInfo pairs a uuid
        // with its own local id.
        for (ResourceInfo resourceInfo : resourceInfos) {

          // Each artifact is modified separately, so an exception midway leaves earlier artifacts
          // already changed.
          switch (aclAction) {
            case ACL_ADD:
              aclManager.addAcl(resourceInfo, principalsWithActions);
              break;

            case ACL_REMOVE:
              aclManager.deleteAcl(resourceInfo, principalsWithActions);
              break;

            case ACL_UPDATE:
              aclManager.setAcl(resourceInfo, principalsWithActions);
              break;
          }
        }
      }

      resultStatus = new ResultStatus(filteredArtifactIds);
    }

    // Only access-denied failures are produced here, and they are placed before any existing fail
    // infos.
    prependArtifactNotAccessibleFailInfos(resultStatus, notPermittedArtifactIds);

    return resultStatus;
  }


  /**
   * Wraps {@link #modifyAclGeneric(java.util.List,java.util.List,RepositoryServiceImpl.AclAction)} so that it may be
   * safely called via API. Specifically, this method throws {@link RepositoryException} produced for given {@link Uuid}
   * rather than returning it in {@link ResultStatus}.
   *
   * @param artifactUuid            id of modified artifact
   * @param principalsWithActions list of security information objects for given <code>artifactId</code>
   * @param aclAction operation to perform (one of {@link RepositoryServiceImpl.AclAction.ACL_ADD}, {@link RepositoryServiceImpl.AclAction.ACL_REMOVE},
   *   {@link RepositoryServiceImpl.AclAction.ACL_UPDATE}
   */
  public void modifyAclGeneric(Uuid artifactUuid, List<PrincipalWithActions> principalsWithActions, RepositoryServiceImpl.AclAction aclAction) {
    Validate.notNull(artifactUuid);
    Validate.notNull(principalsWithActions);

    List<Uuid> artifactUuids = new ArrayList<Uuid>(1);
    artifactUuids.add(artifactUuid);
    
    // The only failures produced are access-denied entries, so a non-ok status means the caller
    // lacks WRITE_ACL on this uuid.
    ResultStatus resultStatus = modifyAclGeneric(artifactUuids, principalsWithActions, aclAction);
    if (!resultStatus.isOk()) {
      // Only one id was passed, so the first fail info belongs to it.
      throw (RepositoryException)resultStatus.getFailInfos().get(0).getException();
    }

  }


  /**
   * Returns a fully initialized artifact 'categories' field that must be available for auxiliary processing in the
   * ACL lists.
   * @param uuid artifact uuid value
   * @return an artifact object with proper 'categories' field
   */
  private ArtifactBase getArtifactWithCategories(final Uuid uuid) {
    ArtifactBase artifact = artifactDao.get(uuid, ArtifactPartSelector.NO_RELATIONS, null, null,
        null, null);
    if (artifact != null) {
      categoryHandler.onArtifactGet(artifact, new GetCommand(artifact.get_uuid(), ArtifactPartSelector.NO_RELATIONS));
    }
    return artifact;
  }

  /**
   * Applies the default ACL to the selected artifact.
   * @param uuid artifact id
   * @param removeExistingAcl removes existing ACL with default values when <code>true</code>
   */
  public void applyDefaultAcl(Uuid uuid, boolean removeExistingAcl) {
    Validate.notNull(uuid);
    // The shared lock on default ACEs is taken before the default ACL is read and applied. Readers
    // can run together but not alongside default ACE changes.
    defaultAceSharedLock();
    ArtifactBase artifact = getArtifactWithCategories(uuid);

    // A uuid with no artifact is silently ignored.
    if (artifact != null)applyDefaultAclArtPrivate(artifact, removeExistingAcl);
  }

  /**
   * Applies the default ACL to the passed artifact.
   * @param artifact artifact object
   * @param removeExistingAcl removes existing ACL with default values when <code>true</code>
   */
  public void applyDefaultAclArt(ArtifactBase artifact, boolean removeExistingAcl) {
    defaultAceSharedLock();
    applyDefaultAclArtPrivate(artifact, removeExistingAcl);
  }

    /**
   * Applies the default ACL to the passed artifact.
   *
   * @param artifact artifact object
   * @param removeExistingAcl removes existing ACL with default values when <code>true</code>
   */
  private void applyDefaultAclArtPrivate(ArtifactBase artifact, boolean removeExistingAcl) {
    Validate.notNull(artifact);
    if (removeExistingAcl) {
      ResourceInfo resource = resourceInfoFactory.createResourceInfo(artifact);
      // Removing the whole ACL also removes the owner ACE, so it is set again before the default
      // entries are applied.
      aclManager.deleteAcl(Arrays.asList(resource));
      aclManager.setOwnerAce(resource.getLongId(), resource.getOwner(), resource.getDomain());
    }

    defaultAclArtifactHelper.applyDefaultAclToArtifact(artifact);
  }

  /**
   * Adds a series of DefaultAce's to the default ACL.
   * @param aceList list of <code>DefaultAce</code> objects to be added to ACL
   * @param propagateToArtifacts determines whether ACLs of artifacts will be changed accordingly
   */
  public void addDefaultAcl(List<DefaultAce> aceList, boolean propagateToArtifacts) {
    Validate.notNull(aceList);

    // The write access check runs before the exclusive lock, so a denied caller never takes the
    // lock.
    DefaultAceAccessChecker.checkWriteAccess(aceList);
    defaultAceExclusiveLock();

    aclManager.addDefaultAcl(aceList);

    if (propagateToArtifacts) {
      // Each DefaultAce is propagated separately, after all of them have been stored.
      for (DefaultAce defaultAce : aceList) {
        defaultAclArtifactHelper.applyDefaultAceToArtifacts(defaultAce);
      }
    }
  }

  /**
   * Adds a single <code>DefaultAce</code> object to ACL
   * @param defaultAce DefaultAce to be added to ACL
   * @param propagateToArtifacts determines whether ACLs of artifacts will be changed accordingly
   */
  public void addDefaultAce(DefaultAce defaultAce, boolean propagateToArtifacts) {
    Validate.notNull(defaultAce);

    DefaultAceAccessChecker.checkWriteAccess(defaultAce);
    defaultAceExclusiveLock();

    aclManager.addDefaultAce(defaultAce);

    if (propagateToArtifacts) {
      defaultAclArtifactHelper.applyDefaultAceToArtifacts(defaultAce);
    }
  }

  /**
   * Adds a single <code>DefaultAce</code> object to ACL and notifies the callback on every processed artifact if added.
   * @param defaultAce DefaultAce to be added to ACL
   * @param artifactChangeCallback callback from action DefaultAce -> artifact
   * that will be notified of all artifacts affected by adding the DefaultAce.
   * @param propagateToArtifacts determines whether ACLs of artifacts will be changed accordingly
   */
  public void addDefaultAce(DefaultAce defaultAce, ArtifactAclChangeCallback artifactChangeCallback, boolean propagateToArtifacts) {
    Validate.notNull(defaultAce);

    DefaultAceAccessChecker.checkWriteAccess(defaultAce);
    defaultAceExclusiveLock();

    aclManager.addDefaultAce(defaultAce);

    if (propagateToArtifacts) {
      defaultAclArtifactHelper.applyDefaultAceToArtifacts(defaultAce, artifactChangeCallback);
    }
  }

  /**
   * Add new DefaultAce to repository.
   *
   * @param roleName             respected principal
   * @param action               allowed action
   * @param conditions           conditions
   * @param roleDomainId         id of the domain where the principal role's definition is placed
   * @param defaultAceDomainId   domain of the DefaultAce
   * @param propagageToArtifacts determines whether ACLs of artifacts will be changed accordingly
   * @return new DefaultAce
   */
  public DefaultAce addDefaultAce(String roleName, Action action,
                                  Set<DefaultAceCondition> conditions,
                                  String roleDomainId, String defaultAceDomainId, boolean propagageToArtifacts) {
    Validate.notNull(roleName);
    Validate.notNull(action);
    Validate.notNull(conditions);

    DefaultAceAccessChecker.checkWriteAccess(defaultAceDomainId);
    defaultAceExclusiveLock();

    DefaultAce defaultAce =
        aclManager.addDefaultAce(roleName, action, conditions, roleDomainId, defaultAceDomainId);

    if (propagageToArtifacts) {
      defaultAclArtifactHelper.applyDefaultAceToArtifacts(defaultAce);
    }
    return defaultAce;
  }

  /**
   * Delete a DefaultAce object from the repository.
   * @param defaultAce DefaultAce to be deleted
   * @param cascadeDelete remove defaultAce from artifacts when true
   */
  public void deleteDefaultAce(DefaultAce defaultAce, boolean cascadeDelete) {
    DefaultAceAccessChecker.checkWriteAccess(defaultAce);
    defaultAceExclusiveLock();

    if(cascadeDelete) {
      // The affected resources are looked up and the helper notified while the default ACE still
      // exists, before deleteDefaultAce runs.
      Iterator<Long> affectedResourceIds = aclManager.getResourcesWithDefaultAce(defaultAce);
      defaultAclArtifactHelper.notifyOnDefaultAceDelete(affectedResourceIds, null);
    }

    aclManager.deleteDefaultAce(defaultAce,cascadeDelete);
  }

  /**
   * Delete list of DefaultAce objects from the repository.
   * @param defaultAceList list of DefaultAce's to be deleted
   * @param cascadeDelete remove defaultAce from artifacts when true
   */
  public void deleteDefaultAcl(List<DefaultAce> defaultAceList, boolean cascadeDelete) {
    DefaultAceAccessChecker.checkWriteAccess(defaultAceList);
    defaultAceExclusiveLock();

    // Every iteration repeats the access check and lock acquisition through the single-ACE
    // overload.
    for(DefaultAce defaultAce : defaultAceList) {
      deleteDefaultAce(defaultAce, cascadeDelete);
    }
  }

  /**
   * Deletes a single <code>DefaultAce</code> object from ACL and notifies the callback on every processed artifact if deleted.
   * @param defaultAce DefaultAce to be removed from ACL
   * @param artifactChangeCallback callback from action DefaultAce -> artifact
   * that will be notified of all artifacts affected by deleting the DefaultAce
   * @param cascadeDelete remove defaultAce from artifacts when true
   */
  public void deleteDefaultAce(DefaultAce defaultAce, ArtifactAclChangeCallback artifactChangeCallback, boolean cascadeDelete) {
    DefaultAceAccessChecker.checkWriteAccess(defaultAce);
    defaultAceExclusiveLock();

    // Unlike the two-argument variant, the helper is notified whether or not cascadeDelete is set.
    Iterator<Long> affectedResourceIds = aclManager.getResourcesWithDefaultAce(defaultAce);
    defaultAclArtifactHelper.notifyOnDefaultAceDelete(affectedResourceIds, artifactChangeCallback);
    aclManager.deleteDefaultAce(defaultAce, cascadeDelete);
  }

  /**
   * Get the default ACL for the given domains, filtered to the entries the caller may access.
   *
   * @param roleDomainIdList      list of DefaultAce role domain ids
   * @param defaultAceDomainIdList list of DefaultAce domain ids
   * @return list of <code>DefaultAce</code> objects
   */
  public List<DefaultAce> getDefaultAcl(List<String> roleDomainIdList, List<String> defaultAceDomainIdList) {
    defaultAceSharedLock();
    return DefaultAceAccessFilter.accessFilter(aclManager.getDefaultAcl(roleDomainIdList, defaultAceDomainIdList));
  }

  private class ResourceOwnerGetterCallbackImpl implements ResourceInfoImpl.ResourceOwnerGetterCallback {
    public Principal getResourceOwner(ResourceInfo resourceInfo, Object userArg) {
      List<Long> ids = new ArrayList<Long>();
      ids.add(resourceInfo.getLongId());

      List<String> owners = artifactDao.idsToOwners(ids);

      // An empty owner list means the artifact row was not found, and this is reported as an
      // unreadable owner. Otherwise the first owner is used.
      if(owners.isEmpty()) {
        throw new RepositoryException(new L10nRepository("cannot_read_artifact_owner")
            .arg(resourceInfo.getStringId()));
      }

      return Principal.getPrincipalFromEncodedId(owners.get(0));
    }
  }

  /**
   * Returns the owner as an encoded principal id.
   */
  public String getOwner(Uuid uuid) {
    return resourceInfoFactory.createResourceInfo(uuid).getOwner().encodePrincipal();
  }

  public boolean isOwner(Uuid uuid) {
    Validate.notNull(uuid);
    return isOwnerInternal(resourceInfoFactory.createResourceInfo(uuid));
  }

  public boolean isOwner(ArtifactBase artifactBase) {
    Validate.notNull(artifactBase);
    return isOwnerInternal(resourceInfoFactory.createResourceInfo(artifactBase));
  }

  private boolean isOwnerInternal(ResourceInfo resourceInfo) {
    if(resourceInfo != null) {
      SecurityContext sc = SecurityContext.current();

      Principal owner = resourceInfo.getOwner();

      // A USER owner matches on the caller's name. A GROUP owner matches on the caller's group
      // membership. Any other owner is treated as a role checked in the resource's domain.
      if(PrincipalCategory.USER.equals(owner.getPrincipalCategory())) {
        return owner.getPrincipalName().equals(sc.getName());
      } else if(PrincipalCategory.GROUP.equals(owner.getPrincipalCategory())) {
        return sc.getGroups().contains(owner.getPrincipalName());
      }

      return sc.isInRole(owner.getPrincipalName(), resourceInfo.getDomain());
    }

    // No resource info means the caller is not the owner.
    return false;
  }

  /**
   * Evaluates the owner for the new artifact. The owner is evaluated the following way:
   * <p/>
   * <li>When the artifact type is <code>taskArtifact</code>, the current user is the owner
   * <li>Otherwise the default owner defined for the domain and the artifact takes precedence
   * <li>Without a default owner, a non top-level artifact is put to the primary owner defined for the domain
   * <li>if the primary owner is not defined or the artifact is top-level, the current user is the owner
   *
   * @param artifact artifact object processed
   * @param artifactDomain domain of the artifact, or <code>null</code> for the current working domain
   */
  public void applyOwner(ArtifactBase artifact, String artifactDomain) {
    // Owner choice, in order: the caller for taskArtifact, then the domain default owner, then the
    // caller for top-level types or when no primary owner exists, else the domain primary owner.
    String artifactSdmName = artifact.get_artifactSdmName();
    SecurityContext sc = SecurityContext.current();
    String workingDomain = artifactDomain != null ? artifactDomain : sc.getWorkingDomainId();
    String owner = null;
    if("taskArtifact".equals(artifactSdmName)) {
      owner = sc.getName();
    } else {
      owner = defOwnerMgr.getOwnerForArtifactAsString(workingDomain,   artifact);
      if (owner == null) {
        ArtifactDescriptor ad = artifactRegistry.getArtifactDescriptor(artifactSdmName);
        String anTLD = ad.getAnnotations().get("sdm.artifact.topLevelDomain");
        // The annotation counts only when present and equal to "true" ignoring case.
        boolean isTopLevel =  (anTLD != null) && ("true".compareToIgnoreCase(anTLD) == 0);
        String primaryOwner = sc.getPrimaryOwnerAsString(workingDomain);
        if (isTopLevel || (primaryOwner == null)) {
          owner = sc.getName();
        } else {
          owner = primaryOwner;
        }
      }
    }
    // newly created artifact -> event should be disabled
    repositoryCallContext.put(RepositoryServiceAclImpl.REPO_CALL_CTX_DISABLE_CHANGEOWNER_EVENT, Boolean.TRUE);
    try {
      changeDataOwnership(artifact.get_uuid(), owner);
    } finally {
      repositoryCallContext.remove(RepositoryServiceAclImpl.REPO_CALL_CTX_DISABLE_CHANGEOWNER_EVENT);
    }
    // The artifact is reloaded because the ownership change updates its change timestamp. The
    // caller's copy is then synchronised through the read-only setter.
    ArtifactBase a = artifactDao.get(
        artifact.get_uuid(), null, null, null, artifactSdmName);
    ReadonlyPropertiesSetter roProp = SdmGoofer.asReadonlyPropertiesSetter(artifact);
    roProp.set_changeTimestamp(a.get_changeTimestamp());
    roProp.set_owner(owner);
  }

  /**
   * Tests the current user's access to the artifact with respect to the given actions.
   *
   * @param localId local id of the resource, or <code>null</code> to resolve it from <code>uuid</code>
   * @param uuid identifier of the resource
   * @param owner owner of the resource
   * @param actionsToCheck list of {@link Action}s to check
   * @return true if the current user is permitted all given actions, false otherwise or when the artifact does not exist
   * @throws com.hp.systinet.repository.exceptions.AccessControlException no current user is available
   */
  public boolean testAccess(Long localId, Uuid uuid, String owner,
                            Action[] actionsToCheck)
      throws AccessControlException {
    Validate.notNull(actionsToCheck);
    Validate.isTrue(actionsToCheck.length > 0);

    SecurityContext secCtx = SecurityContext.current();

    // A missing security context is an error rather than a denial.
    if (secCtx == null) {
      throw new AccessControlException(
          new L10nRepository("cannot_get_current_user"));
    }

    // A missing localId is resolved from the uuid. A uuid with no artifact then yields false
    // rather than an exception.
    if (localId == null) {
      List<Long> localIds = artifactDao.uuidsToLocalIds(Arrays.asList(uuid));
      localId = localIds.get(0);
    }

    if (localId == null) {
      return false;
    }
    
    // filling in proper resource info based on the input parameters
    List<ResourceInfo> resourceInfos =
        resourceInfoFactory.createResourceInfos(Arrays.asList(uuid), Arrays.asList(localId));
    // No resource info for the pair is treated as no access.
    if (resourceInfos.size() == 0) {
      return false;
    }
    
    return authorizer.isPermitted(secCtx, resourceInfos.get(0), Arrays.asList(actionsToCheck));
  }

  /**
   * Checks whether user can create an artifact of given type.
   *
   * @param artifact artifact to check
   * @throws AccessControlException in case caller have not enough permissions to create an artifact of given type.
   */
  public void checkWriteAccessToCollection(ArtifactBase artifact) {
    SecurityContext secCtx = SecurityContext.current();

    if (secCtx == null) {
      throw new AccessControlException(
          new L10nRepository("cannot_get_current_user"));
    }
    String domainId = null;
    // The domain is read only when the property was loaded. Otherwise null selects the working
    // domain in testPermissionToCreate.
    if (artifact.isPropertyInitialized("_domainId")) {
      domainId = artifact.get_domainId();
    }
    boolean canWrite = testPermissionToCreate(artifact.get_artifactSdmName(), domainId);
    if (!canWrite) {
      // The literal "null" keeps the message argument non-null when the context has no name.
      String principal = (secCtx.getName() != null) ? secCtx.getName() : "null";
      L10n msg = new L10nRepository("cannot_create_artifact_access_denied")
          .arg(principal).arg(collectionNamingStrategy.getCollectionName(artifact.get_artifactSdmName()));
      throw new AccessControlException(msg, new FailInfo(artifact.get_uuid(), artifact, null, null));
    }
  }

  public void checkAccess(Long localId, Uuid uuid, String owner, ArtifactBase artifact, Action[] actionsToCheck)
      throws AccessControlException {
    boolean allowed = testAccess(localId, uuid, owner, actionsToCheck);
    if (!allowed) {
      SecurityContext secCtx = SecurityContext.current();
      String principal = (secCtx.getName() != null) ? secCtx.getName() : "null";
      boolean writeCheck = false;
      // Any WRITE among the checked actions selects the update message. Otherwise the read message
      // is used.
      for (Action action: actionsToCheck) {
        if (action == Action.WRITE) writeCheck = true;
      }

      L10n msg;

      if (writeCheck) {
        msg = new L10nRepository("cannot_update_artifact_access_denied")
            .arg(principal).arg(uuid.toString());
      } else {
        msg = new L10nRepository("cannot_get_artifact_access_denied")
            .arg(principal).arg(uuid.toString());
      }

      throw new AccessControlException(msg, new FailInfo(uuid, artifact, null, null));
    }
  }

  /**
   * Adds a list of security info objects to an artifact  with specified id.
   * The caller must have permission to write permission rules (<code>Action.WRITE_ACL</code>)
   *
   * @param artifactId            of modified artifact
   * @param principalsWithActions list of security info objects for an artifact with id <code>artifactId</code>
   * @throws IllegalArgumentException          <code>id</code> is <code>null</code>
   * @throws AccessControlException in case caller has not enough permissions to add security information
   */
  public void addAcl(final Uuid artifactId, final List<PrincipalWithActions> principalsWithActions) {
    // Single-artifact variant: an access failure is thrown instead of returned in a status.
    modifyAclGeneric(artifactId, principalsWithActions, RepositoryServiceImpl.AclAction.ACL_ADD);
  }

  /**
   * Adds a list of security info objects to artifacts specified by a list of IDs.
   *
   * @param artifactUuids               list of modified artifacts
   * @param principalsWithActions list of security info objects for all given artifacts
   * @return operation status
   * @throws IllegalArgumentException one or more of the given arguments is <code>null</code>
   */
  public ResultStatus addAcl(final List<Uuid> artifactUuids, final List<PrincipalWithActions> principalsWithActions) {
    return modifyAclGeneric(artifactUuids, principalsWithActions, RepositoryServiceImpl.AclAction.ACL_ADD);
  }

  /**
   * Removes the given security definitions from the artifact. An empty list leaves the ACL unchanged.
   *
   * @param artifactUuid        id of modified artifact
   * @param principalsWithActions list of security info objects for an artifact with given artifactId
   * @throws AccessControlException
   * @throws IllegalArgumentException <code>id</code> is <code>null</code>
   */
  public void removeAcl(final Uuid artifactUuid, final List<PrincipalWithActions> principalsWithActions) {
    modifyAclGeneric(artifactUuid, principalsWithActions, RepositoryServiceImpl.AclAction.ACL_REMOVE);
  }

  /**
   * Removes the given permission rules from the given artifacts. An empty list leaves the ACLs unchanged.
   * The caller must have permission to write permission rules (<code>Action.WRITE_ACL</code>)
   *
   * @param artifactIds           list of {@link Uuid}s of artifacts to be modified
   * @param principalsWithActions list of security info objects for all given artifactIds
   * @return operation status
   * @throws IllegalArgumentException one or more of the given arguments is <code>null</code>
   */
  public ResultStatus removeAcl(final List<Uuid> artifactIds, final List<PrincipalWithActions> principalsWithActions) {
    return modifyAclGeneric(artifactIds, principalsWithActions, RepositoryServiceImpl.AclAction.ACL_REMOVE);
  }

  /**
   * Replaces the ACL of the artifact with the given security definitions.
   *
   * @param artifactUuid        <code>uuid</code> of modified artifact
   * @param principalsWithActions list of security info objects for a resource
   * @throws IllegalArgumentException one or more of the given arguments is <code>null</code>
   */
  public void updateAcl(final Uuid artifactUuid, final List<PrincipalWithActions> principalsWithActions) {
    modifyAclGeneric(artifactUuid, principalsWithActions, RepositoryServiceImpl.AclAction.ACL_UPDATE);
  }

  /**
   * Updates a list of given permission rules for the given artifacts.
   * This means to set the list as exclusive set of rules for given artifact(s) without removing manually each of the rule.
   * The caller must have permission to write permission rules (<code>Action.WRITE_ACL</code>)
   *
   * @param artifactUuids           list of the artifact ids to be set ACL to
   * @param principalsWithActions list of security info objects for all given artifactIds
   * @return operation status
   * @throws AccessControlException
   * @throws IllegalArgumentException one or more of the given arguments is <code>null</code>
   */
  public ResultStatus updateAcl(final List<Uuid> artifactUuids, final List<PrincipalWithActions> principalsWithActions) {
    return modifyAclGeneric(artifactUuids, principalsWithActions, RepositoryServiceImpl.AclAction.ACL_UPDATE);
  }

  /**
   * Deletes ACL for {@code longId}s without any access checks. This method is meant to be used for artifacts
   * being purged.
   *
   * @param localIds longIds of resources/artifacts or virtual resources
   */
  public void purgeAcl(List<Long> localIds) {
    // Empty input returns at once and aclManager is not called.
    if (localIds.isEmpty()) {
      return;
    }

    List<ResourceInfo> list = new ArrayList<ResourceInfo>();

    for (Long l : localIds) {
      // Only the long id is filled in, so no access check or owner lookup is involved.
      list.add(new ResourceInfoImpl(l, null, null, null, false));
    }
    if (list.size() > 0) {
      aclManager.deleteAcl(list);
    }
  }

  /**
   * Check if caller subject is in role at home domain
   *
   * @param roleId role id
   * @return true if user is in role
   */
  public boolean isInRole(@NotNull final String roleId) {
    return roleEvaluator.isInRole(SecurityContext.current(), roleId);
  }

  /**
   * Check if caller subject in role at domain specified by domainLocalId
   *
   * @param domainLocalId role domain id
   * @param roleId        role id
   * @return true if user is in role at domain; false otherwise
   */
  public boolean isInRole(@NotNull final String domainLocalId, @NotNull final String roleId) {
    return roleEvaluator.isInRole(domainLocalId, SecurityContext.current(), roleId);
  }

  /**
   * Builds the ACL resource for a type's collection, with no owner or domain. Throws when the
   * collection does not exist or there is no current security context.
   */
  private ResourceInfo getArtifactTypeCollectionResourceInfo(String artifactSdmName) {
    String collectionName = collectionNamingStrategy.getCollectionName(artifactSdmName);
    com.hp.systinet.platform.domain.Collection collection = collectionDao.getCollectionByName(collectionName);
    if (collection == null) {
      throw new RepositoryException(new L10nRepository("missing_collection").arg(artifactSdmName));
    }
    SecurityContext secCtx = SecurityContext.current();

    if (secCtx == null) {
      throw new AccessControlException(
          new L10nRepository("cannot_get_current_user"));
    }


    // It could be worth validating that the path to the artifact type collection is within
    // current user's home domain.
    return new ResourceInfoImpl(collection.getId(), null, null, null, false);
  }

  /**
   * Test current user's permission to create an artifact of given artifact type in the working domain
   * @param artifactSdmName artifact type to check create access
   * @return  true if user could create an artifact of given artifact type
   */
  public boolean testPermissionToCreate(String artifactSdmName) {
    return testPermissionToCreate(artifactSdmName, null);
  }

  /**
   * Test current user's permission to create an artifact of given artifact type in given domain
   * @param artifactSdmName artifact type to check create access
   * @param domainId domain of the artifact, or <code>null</code> for the working domain
   * @return true if user could create an artifact of given artifact type
   */
  public boolean testPermissionToCreate(String artifactSdmName, String domainId) {
    ArtifactBase artifact = artifactFactory.newArtifact(artifactSdmName);

    SecurityContext secCtx = SecurityContext.current();

    if (secCtx == null) {
      throw new AccessControlException(
          new L10nRepository("cannot_get_current_user"));
    }

    // A type that maps to no collection cannot be created. This returns before the collection is
    // looked up.
    String collection = collectionNamingStrategy.getCollectionName(artifactSdmName);
    if (collection == null) {
      return false;
    }

    // A null domain means the caller's working domain.
    if (domainId == null) {
      domainId = secCtx.getWorkingDomainId();
    }

    artifact.getArtifactDescriptor().getAnnotations();

    Long collectionId = collectionDao.getCollectionByName(collection).getId();
    ResourceInfo resourceInfoCollection =
             new ResourceInfoImpl(collectionId, null, null, domainId, false);
  ((ResourceInfoImpl)resourceInfoCollection).setResourceType(ResourceInfo.ResourceType.ARTIFACT_TYPE);
    return aclManager.isPermitted(secCtx, resourceInfoCollection, Action.WRITE);
  }

  /**
   * Add list of PrincipalWithActions to the artifact type (collection) ACL
   * @param artifactSdmName artifact type to add permission
   * @param principalsWithActions list of security info objects for artifact type ACL
   */
  public void addArtifactTypeAcl(String artifactSdmName, List<PrincipalWithActions> principalsWithActions) throws AccessControlException {
     ResourceInfo collectionResourceInfo = getArtifactTypeCollectionResourceInfo(artifactSdmName);

    // add
    aclManager.addAcl(collectionResourceInfo, principalsWithActions);
  }

  public void addArtifactTypeCreatePermission(String artifactSdmName, Principal principal, String domainId) throws AccessControlException {
    // Outside topLevelDomain only role principals are accepted. Inside it, users and groups get a
    // null domain, while roles keep the domain given.
    if (!"topLevelDomain".equals(domainId)) {
      if (!PrincipalCategory.ROLE.equals(principal.getPrincipalCategory())) {
        L10n msg = new L10nRepository("user_group_allowed_in_toplevel_domain");
        msg.arg(domainId);
        msg.arg(principal);
        throw new RepositoryException(msg);
      }
    } else {
      if (!PrincipalCategory.ROLE.equals(principal.getPrincipalCategory())) {
        domainId = null;
      }
    }
    // Create permission on a type is expressed as WRITE on its collection.
    PrincipalWithActions pwa = new PrincipalWithActions(principal, domainId, Action.WRITE);

    addArtifactTypeAcl(artifactSdmName, Arrays.asList(pwa));
  }

  /**
   * Retrieve a list of PrincipalWithActions for artifact type (collection).
   * @param artifactSdmName   artifact type SDM name
   * @return list of PrincipalWithActions for artifact type (collection)
   */
  public List<PrincipalWithActions> getArtifactTypeAcl(String artifactSdmName) throws AccessControlException {
    ResourceInfo collectionResourceInfo = getArtifactTypeCollectionResourceInfo(artifactSdmName);

    return aclManager.getAcl(collectionResourceInfo);

  }

  /**
   * Delete list of PrincipalWithActions from the artifact type ACL (collection)
   * @param artifactSdmName artifact type SDM name
   * @param principalsWithActions principalsWithActions to be removed
   */
  public void removeArtifactTypeAcl(String artifactSdmName, List<PrincipalWithActions> principalsWithActions) throws AccessControlException {
     ResourceInfo collectionResourceInfo = getArtifactTypeCollectionResourceInfo(artifactSdmName);

    aclManager.deleteAcl(collectionResourceInfo, principalsWithActions);
  }

  /**
   * Remove the create permission of a principal from the artifact type ACL (collection)
   * @param artifactSdmName  artifact type SDM name
   * @param principal   principal whose permission is removed
   * @param domainId   domain id; users and groups are allowed in the top level domain only
   * @throws AccessControlException
   */
  public void removeArtifactTypeCreatePermission(String artifactSdmName, Principal principal, String domainId) throws AccessControlException {
    // Same principal and domain rules as addArtifactTypeCreatePermission, so the entry removed
    // matches the one added.
    if (!"topLevelDomain".equals(domainId)) {
      if (!PrincipalCategory.ROLE.equals(principal.getPrincipalCategory())) {
        L10n msg = new L10nRepository("user_group_allowed_in_toplevel_domain");
        msg.arg(domainId);
        msg.arg(principal);
        throw new RepositoryException(msg);
      }
    } else {
      if (!PrincipalCategory.ROLE.equals(principal.getPrincipalCategory())) {
        domainId = null;
      }
    }
    PrincipalWithActions pwa = new PrincipalWithActions(principal, domainId, Action.WRITE);

    removeArtifactTypeAcl(artifactSdmName, Arrays.asList(pwa));
  }

  /**
   * Update the list of PrincipalWithActions for the artifact type (collection)
   * @param artifactSdmName artifact type SDM name
   * @param principalsWithActions list of principals and actions
   */
  public void updateArtifactTypeAcl(String artifactSdmName, List<PrincipalWithActions> principalsWithActions) throws AccessControlException {
     ResourceInfo collectionResourceInfo = getArtifactTypeCollectionResourceInfo(artifactSdmName);

    // set
    aclManager.setAcl(collectionResourceInfo,principalsWithActions);

  }

  /**
   * Return map from the parent artifact type of each collection to all artifact types covered by that collection.
   * @return Map with artifact types scope
   */
  public Map<String, Set<String>> getAvailableArtifactTypesForAcl() {
    return collectionMapping;
  }

    /**
   * Initializes the artifact type mapping.
   */
  public void afterPropertiesSet() {
    initArtifactTypeMapping();
  }

  /**
   * Sets the owner ACE on the artifact's ACL. Unless both owner and domain are given, the id,
   * domain and owner are all loaded from storage, and any owner passed in is replaced.
   */
  public void setOwnerAce(Uuid uuid, String owner, String domainId) {
    // this is ACL id
    long id;
    if ((owner != null) && (domainId != null)) {
      // get ACL id according used uuid
      List<Long> list = artifactDao.uuidsToLocalIds(Arrays.asList(uuid));
      // Only the local id is needed when owner and domain are both supplied.
      id = list.get(0);
    } else {
      Map<Uuid, Triplet<Long, String, String>> map = artifactDao.uuidsToLocalIdDomainOwnerTriplet(Arrays.asList(uuid));
      Triplet<Long, String, String> triplet = map.get(uuid);
      id = triplet.getFirst();
      domainId = triplet.getSecond();
      owner = triplet.getThird();
    }
    // owner is an encoded principal id, as returned by getOwner.
    Principal principal = Principal.getPrincipalFromEncodedId(owner);
    aclManager.setOwnerAce(id, principal, domainId);
  }

  public void share(Uuid uuid) {
    // Adding is skipped when the artifact is already shared, so no duplicate entry is created.
    if (!isShared(uuid)) {
      shareUnshareInternal(uuid, true);
    }
  }

  public void unshare(Uuid uuid) {
    if (isShared(uuid)) {
      shareUnshareInternal(uuid, false);
    }
  }

  /**
   * An artifact counts as shared when an ACL entry for the role Shared grants READ.
   */
  public boolean isShared(Uuid uuid) {
    boolean shared = false;
    List<PrincipalWithActions> principalsWithActions = getAcl(uuid);
    for (PrincipalWithActions pwa : principalsWithActions) {
      if ("Shared".equals(pwa.getPrincipal()) &&
          PrincipalCategory.ROLE.equals(pwa.getPrincipalCategory()) &&
          pwa.getActions().contains(Action.READ)) {
        shared = true;
        break;
      }
    }
    return shared;
  }

  private void shareUnshareInternal(Uuid uuid, boolean share) {
    String artifactDomain = resourceInfoFactory.createResourceInfo(uuid).getDomain();
    // The Shared role entry is scoped to the artifact's own domain.
    PrincipalWithActions pwa =
        new PrincipalWithActions(Principal.getRolePrincipal("Shared"), artifactDomain, Action.READ);
    if (share) {
      addAcl(uuid, Arrays.asList(pwa));
    } else {
      removeAcl(uuid, Arrays.asList(pwa));
    }
  }

  /**
   * Builds a map from each collection's parent type to all types stored in that collection,
   * including child types. A type becomes the parent unless it is already covered as a child of a
   * type seen earlier. For example, with A having child B and both in collection X, either order
   * ends with parent A and set {A,B}. If B comes first it is parent of {B} until A replaces it.
   */
  protected void initArtifactTypeMapping() {

    Map<String, Pair<String, Set<String>>> mapping = new HashMap<String, Pair<String, Set<String>>>();
    List<ArtifactDescriptor> artifactTypes = artifactRegistry.enumerateArtifactDescriptors();
    for (ArtifactDescriptor ad : artifactTypes) {
      String artifactSdmName = ad.getArtifactSdmName();
      String collection = collectionNamingStrategy.getCollectionName(ad.getArtifactSdmName());
      if (collection != null) {
        Pair<String, Set<String>> coveredTypes = mapping.get(collection);
        if (coveredTypes == null) {
          coveredTypes = new Pair(artifactSdmName, new HashSet<String>());
        }
        boolean isParent = !coveredTypes.getSecond().contains(artifactSdmName);
        coveredTypes.getSecond().add(artifactSdmName);

        // add also inherited
        for (ArtifactDescriptor cad : ad.getChildrenArtifacts()) {
          String childArtifactSdmName = cad.getArtifactSdmName();
          coveredTypes.getSecond().add(childArtifactSdmName);
        }

        // a type not yet covered as a child of another type becomes the parent of the collection
        if (isParent) {
          coveredTypes.setFirst(artifactSdmName);
        }
        mapping.put(collection, coveredTypes);
      }
    }

    collectionMapping = new HashMap<String, Set<String>>();
    for (String collection : mapping.keySet()) {
      Pair<String, Set<String>> val = mapping.get(collection);
      // Keys are parent type names, not collection names. The map and its sets are unmodifiable.
      collectionMapping.put(val.getFirst(),  Collections.unmodifiableSet(val.getSecond()));
    }
    collectionMapping = Collections.unmodifiableMap(collectionMapping);
  }

  /**
   * Taken by every operation that changes default ACEs.
   */
  protected void defaultAceExclusiveLock() {
    aclManager.acquireExclusiveLockOnDefaultAce();
  }

  /**
   * Taken by operations that only read or apply default ACEs.
   */
  protected void defaultAceSharedLock() {
    aclManager.acquireSharedLockOnDefaultAce();
  }

  ///////////////Injected properties//////////////
  @Required
  public void setArtifactDao(ArtifactDao artifactDao) {
    this.artifactDao = artifactDao;
  }

  @Required
  public void setCollectionNamingStrategy(CollectionNamingStrategy collectionNamingStrategy) {
    this.collectionNamingStrategy = collectionNamingStrategy;
  }

  @Required
  public void setCollectionDao(CollectionDao collectionDao) {
    this.collectionDao = collectionDao;
  }

  @Required
  public void setAuthorizer(Authorizer authorizer) {
    this.authorizer = authorizer;
  }

  @Required
  public void setAclManager(AclManager aclManager) {
    this.aclManager = aclManager;
  }

  @Required
  public void setArtifactTool(ArtifactTool artifactTool) {
    this.artifactTool = artifactTool;
  }

  @Required
  public void setDefaultAclArtifactHelper(com.hp.systinet.repository.acl.DefaultAclArtifactHelper defaultAclArtifactHelper) {
    this.defaultAclArtifactHelper = defaultAclArtifactHelper;
  }
  
  @Required
  public void setResourceInfoFactory(ResourceInfoFactory resourceInfoFactory) {
    this.resourceInfoFactory = resourceInfoFactory;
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

  public void setRoleEvaluator(RoleEvaluator roleEvaluator) {
    this.roleEvaluator = roleEvaluator;
  }

  public RepositoryCallContext getRepositoryCallContext() {
    return repositoryCallContext;
  }

  public void setRepositoryCallContext(RepositoryCallContext repositoryCallContext) {
    this.repositoryCallContext = repositoryCallContext;
  }
}
