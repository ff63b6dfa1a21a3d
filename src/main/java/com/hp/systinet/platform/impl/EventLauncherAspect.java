package com.hp.systinet.platform.impl;

import com.hp.systinet.platform.RepositoryServiceAcl;
import com.hp.systinet.platform.RepositoryServiceRead;
import com.hp.systinet.platform.RepositoryServiceWrite;
import com.hp.systinet.platform.events.impl.ChangePropertyInfoImpl;
import com.hp.systinet.platform.events.impl.EventHandlerCallInfo;
import com.hp.systinet.platform.events.impl.EventListenerManagerImpl;
import com.hp.systinet.platform.events.impl.RepositoryEventImpl;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.repository.command.DeleteCommand;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.GetCommand;
import com.hp.systinet.repository.command.UndeleteCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.events.ChangePropertyInfo;
import com.hp.systinet.repository.events.EventPlacement;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RaisedEvent;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.core.annotation.Order;

/**
 * This aspect handles calling event logic.
 *
 */
@Aspect
@Order(200)
public class EventLauncherAspect {

    private EventListenerManagerImpl eventListenerManager;
    private ArtifactDao artifactDao;

    /**
     * This adivce is executed on all methods in read interface
     */
    @Around("execution(* com.hp.systinet.platform.impl.RepositoryServiceReadImpl.*(..))")
    public Object aroundReadServiceMethod(ProceedingJoinPoint pjp) throws Throwable {
        // Each implementation class needs its own pointcut. All three share aroundServiceMethod,
        // which decides by method name whether events are raised.
        return aroundServiceMethod(pjp);
    }

    /**
     * This adivce is executed on all methods in write interface
     */
    @Around("execution(* com.hp.systinet.platform.impl.RepositoryServiceWriteImpl.*(..))")
    public Object aroundWriteServiceMethod(ProceedingJoinPoint pjp) throws Throwable {
        return aroundServiceMethod(pjp);
    }

    /**
     * This adivce is executed on all methods in Acl interface
     */
    @Around("execution(* com.hp.systinet.platform.impl.RepositoryServiceAclImpl.*(..))")
    public Object aroundAclServiceMethod(ProceedingJoinPoint pjp) throws Throwable {
        return aroundServiceMethod(pjp);
    }

    /**
     * This advice is common for all others advices.
     * If a target method on repository service which is intercepted is a method which needs to raise an event the
     * appropriate event will raised before and after method execution.
     * <p/>
     * All methods on repository service which raises an event are annotated with RaisedEvent annotation.
     */
    public Object aroundServiceMethod(ProceedingJoinPoint pjp) throws Throwable {
        Object retVal = null;
        String methodName = pjp.getSignature().getName();
        EventType eventType = getEventType(methodName);

        // if the method has no event defined (not annotated) then it is called immediately
        if (eventType == null) {
            // Methods without a RaisedEvent annotation get no events and no artifact copy.
            return pjp.proceed(pjp.getArgs());
        }

        ArtifactBase copyOfStoredArtifact = null;

        // Store copy of the artifact passed as the second argument, if any
        ArtifactBase storedArtifact = null;
        // Only the second argument is inspected, and the copy is taken before the call runs, so
        // the PRE and POST events and the change infos see the artifact as it was before the
        // operation. The copy carries no relationships; they are filled in after the call.
        if (pjp.getArgs().length > 1 && pjp.getArgs()[1] instanceof ArtifactBase) {
            storedArtifact = (ArtifactBase)pjp.getArgs()[1];
            // the copy is made without relationships
            copyOfStoredArtifact = artifactDao.makeCopyArtifact(storedArtifact, ArtifactPartSelector.NO_RELATIONS);
        }

        if (eventType == EventType.UPDATE) {
            UpdateCommand updateCommand = (UpdateCommand)pjp.getArgs()[0];
        }

        // The intercepted target must implement EventHandlerCallInfo and its context must be a
        // RepositoryCallContextImpl; otherwise this cast fails before any event is raised.
        RepositoryCallContextImpl repositoryCallContextImpl = (RepositoryCallContextImpl)((EventHandlerCallInfo)pjp.getTarget()).getRepositoryCallContext();

        // event before operation execution
        RepositoryEventImpl repositoryEvent = createRepositoryEvent(EventPlacement.PRE, eventType, methodName, pjp.getArgs(),
                copyOfStoredArtifact, null, null);

        // store all context data in the event, handlers can use this data
        Map<String, Object> repositoryCallContextData = new HashMap<String, Object>(repositoryCallContextImpl.getRepositoryCallContextData());
        repositoryEvent.setRepositoryCallContextData(repositoryCallContextData);
        Set<String> disabledEvents = repositoryCallContextImpl.getDisabledEvents();

        // get SDM model id of the stored artifact. it is not an attribute of the event
        String artifactSdmModel = null;
        if (repositoryEvent.getStoredArtifact() != null) {
            artifactSdmModel = repositoryEvent.getStoredArtifact().getArtifactDescriptor().getModelId();
        }

        // call all subscribed handlers using the event manager
        repositoryEvent = (RepositoryEventImpl)eventListenerManager.callEventListeners(repositoryEvent, artifactSdmModel, disabledEvents);

        // if a PRE handler set an exception on the event, it is thrown and the operation is not executed.
        if (repositoryEvent.getException() != null) {
            // A PRE handler's exception stops the call before the target method runs; no POST
            // event is raised.
            throw repositoryEvent.getException();
        }

        RepositoryException repositoryException = null;

        // recover the modified event data into method arguments
        retVal = pjp.proceed(createArguments(pjp.getArgs(), repositoryEvent));

        // if we have a stored artifact, the outgoing relationship values initialized on it are copied to the artifact copy;
        // not initialized ones are set to null on the copy.
        if (storedArtifact != null) {
            // Because the copy was made with NO_RELATIONS, outgoing relationship values are taken
            // from the argument as it stands after the call. Uninitialized ones are set to null on
            // the copy. Incoming relationships are left as copied.
            for (PropertyDescriptor pd : storedArtifact.getArtifactDescriptor().enumerateProperties()) {
                if (pd.isRelationship() && !pd.isIncomingRelationship()) {
                    if (storedArtifact.isPropertyInitialized(pd.getSdmName())) {
                        copyOfStoredArtifact.setProperty(pd.getSdmName(), storedArtifact.getProperty(pd.getSdmName()));
                    } else {
                        copyOfStoredArtifact.setProperty(pd.getSdmName(), null);
                    }

                }
            }
        }

        // event after operation execution
        repositoryEvent = createRepositoryEvent(EventPlacement.POST, eventType, methodName, pjp.getArgs(),
                copyOfStoredArtifact, retVal, repositoryException);

        // The same map instance as in the PRE event, so values PRE handlers put into it reach POST
        // handlers. It is a copy, so the call context's own map is not changed.
        repositoryEvent.setRepositoryCallContextData(repositoryCallContextData);

        if (eventType == EventType.UPDATE) {
            // prepare property changes infos
            repositoryEvent.setChangePropertyInfos(prepareChangePropertyInfos(copyOfStoredArtifact, repositoryEvent.getArtifact()));
        }

        // call all subscribed handlers using the event manager
        repositoryEvent = (RepositoryEventImpl)eventListenerManager.callEventListeners(repositoryEvent, artifactSdmModel, disabledEvents);

        // if there was an exception on POST side, it is just thrown.
        if (repositoryEvent.getException() != null) {
            // Here the operation has already executed, so throwing discards retVal without undoing
            // the call.
            throw repositoryEvent.getException();
        }

        return retVal;
    }

    /**
     * Compare relationship and not relationship properties between 2 ArtifactBases.
     * It only prepares set of information on property changes.
     * @param storedArtifact - ArtifactBase before changes (atom version)
     * @param updatedArtifact - ArtifactBase after changes (atom version)
     * @return changed properties keyed by property name
     */
    private Map<String, ChangePropertyInfo> prepareChangePropertyInfos(ArtifactBase storedArtifact, ArtifactBase updatedArtifact) {

        // to load relations to detach objects
        storedArtifact.getRelations();
        updatedArtifact.getRelations();

        Map<String, ChangePropertyInfo> propertyInfos = new HashMap<String, ChangePropertyInfo>();
        // iterate trough all properties
        for (PropertyDescriptor pd : storedArtifact.getArtifactDescriptor().enumerateProperties()) {
            String propertyName = pd.getSdmName();
            // we take only initialized properties which are not system properties
            if (pd.isSystemProperty() || !updatedArtifact.isPropertyInitialized(propertyName)) {
                continue;
            }
            if (pd.isRelationship() && pd.isIncomingRelationship()) {
                continue;
            }
            // prepare change info information for the property
            ChangePropertyInfoImpl cpii = new ChangePropertyInfoImpl(pd, storedArtifact.getProperty(propertyName), updatedArtifact.getProperty(propertyName));
            // Unchanged properties are omitted, so an update with no effective change yields an
            // empty map.
            if (cpii.isPropertyChanged()) {
                propertyInfos.put(propertyName, cpii);
            }
        }
        return propertyInfos;
    }

    /**
     * Search repository service If the method has a event marked by RaisedEvent annotation
     *
     * @param methodName name of the intercepted method
     * @return event type of the method or null if it raises no event
     */
    private EventType getEventType(String methodName) {
        EventType eventType = null;
        List<Method> methods = new ArrayList<Method>();
        // Matching is by name only, so overloads share one event type. The first annotated match
        // wins, searching Read, then Write, then Acl. Class.getMethods returns methods in no
        // particular order, so overloads annotated differently give no fixed result.
        methods.addAll(Arrays.asList(RepositoryServiceRead.class.getMethods()));
        methods.addAll(Arrays.asList(RepositoryServiceWrite.class.getMethods()));
        methods.addAll(Arrays.asList(RepositoryServiceAcl.class.getMethods()));
        for (Method method : methods) {
            if (method.getName().equals(methodName) && method.getAnnotation(RaisedEvent.class) != null) {
                eventType = method.getAnnotation(RaisedEvent.class).type();
                break;
            }
        }
        // Null when no method of that name carries RaisedEvent.
        return eventType;
    }

    /**
     * Creates instance of repository event with all important parameters set according to event type and run PRE or POST
     *
     * @param eventPlacement  Placement of an event PRE or POST
     * @param eventType       type for which event is generated. E.g CREATE, GET, ...
     * @param methodName      method name which raised this event
     * @param args            array of method arguments
     * @param storedArtifact  artifact in ArtifactBase with latest values of attributes stored in repository
     * @param retVal          value returned by the target method if available
     * @param repositoryException an exception occurred during method execution
     * @return instance of RepositoryEventImpl
     */
    private RepositoryEventImpl createRepositoryEvent(final EventPlacement eventPlacement, EventType eventType, final String methodName,
                                                      final Object[] args, final ArtifactBase storedArtifact, final Object retVal, RepositoryException repositoryException) {
        RepositoryEventImpl repositoryEvent = new RepositoryEventImpl();
        repositoryEvent.setMethodName(methodName);
        repositoryEvent.setPlacement(eventPlacement);
        repositoryEvent.setType(eventType);

        if (eventType == EventType.GET) {
            // Commands are cloned so that handlers editing the event do not touch the caller's
            // argument. createArguments later puts the event's version back.
            GetCommand gc = ((GetCommand)args[0]).clone();
            repositoryEvent.setGetCommand(gc);
        }
        if (eventType == EventType.FETCH) {
            ArtifactBase artifact = (ArtifactBase)args[0];
            repositoryEvent.setArtifact(artifact);

            repositoryEvent.setSdmName(artifact.get_artifactSdmName());
        }
        if (eventType == EventType.FIND) {
            FindCommand fc = (FindCommand)((FindCommand)args[0]).clone();
            repositoryEvent.setFindCommand(fc);
            // In the PRE event retVal is null, so the list of found artifacts is only present in
            // POST.
            repositoryEvent.setArtifacts((List)retVal);

            repositoryEvent.setSdmName(fc.getSdmName());
        }
        if (eventType == EventType.GET_DATA) {
            repositoryEvent.setUuid((Uuid)args[0]);
            repositoryEvent.setData((ArtifactData)retVal);
        }

        if (eventType == EventType.CREATE) {
            ArtifactBase artifact = (ArtifactBase)args[0];
            repositoryEvent.setArtifact(artifact);
            repositoryEvent.setUuid(artifact.get_uuid());
            repositoryEvent.setData((ArtifactData)args[1]);

            repositoryEvent.setSdmName(artifact.get_artifactSdmName());

            // An optional third argument becomes the domain id only when it is a String.
            if (args.length > 2 && args[2] != null) {
                if (args[2] instanceof String) {
                    repositoryEvent.setDomainId((String)args[2]);
                }
            }
        }

        if (eventType == EventType.UPDATE) {
            UpdateCommand updateCommand = (UpdateCommand)((UpdateCommand)args[0]).clone();
            repositoryEvent.setUpdateCommand(updateCommand);
            repositoryEvent.setArtifact(updateCommand.getArtifact());
            repositoryEvent.setUuid(updateCommand.getArtifact().get_uuid());
            if (updateCommand.isUpdateData()) {
                repositoryEvent.setData(updateCommand.getArtifactData());
            } else {
                repositoryEvent.setData(null);
            }

            repositoryEvent.setSdmName(updateCommand.getArtifact().get_artifactSdmName());

            // update command is a "diff" thus full artifact object has to be create out of it
            fillNotInitializedProperties(updateCommand.getArtifact(), storedArtifact, updateCommand.getArtifactPartSelector());

            repositoryEvent.setStoredArtifact(storedArtifact);
        }
        if (eventType == EventType.PURGE) {
            repositoryEvent.setUuid((Uuid)args[0]);

            // PURGE, DELETE, UNDELETE and MOVE_TO_DOMAIN dereference storedArtifact. These methods
            // must take an ArtifactBase as second argument so that a copy exists.
            repositoryEvent.setSdmName(storedArtifact.get_artifactSdmName());

            repositoryEvent.setStoredArtifact(storedArtifact);
        }
        if (eventType == EventType.DELETE) {
            DeleteCommand deleteCommand = (DeleteCommand)((DeleteCommand)args[0]).clone();
            repositoryEvent.setDeleteCommand(deleteCommand);
            repositoryEvent.setUuid(deleteCommand.getUuid());

            repositoryEvent.setSdmName(storedArtifact.get_artifactSdmName());

            repositoryEvent.setStoredArtifact(storedArtifact);
        }

        if (eventType == EventType.UNDELETE) {
            UndeleteCommand undeleteCommand = (UndeleteCommand)((UndeleteCommand)args[0]).clone();
            repositoryEvent.setUndeleteCommand(undeleteCommand);
            repositoryEvent.setUuid(undeleteCommand.getUuid());

            repositoryEvent.setSdmName(storedArtifact.get_artifactSdmName());

            repositoryEvent.setStoredArtifact(storedArtifact);
        }

        if (eventType == EventType.MOVE_TO_DOMAIN) {
            repositoryEvent.setStoredArtifact(storedArtifact);
            repositoryEvent.setUuid(storedArtifact.get_uuid());
            repositoryEvent.setSdmName(storedArtifact.get_artifactSdmName());

            repositoryEvent.setDomainId((String)args[0]);
        }
        if (eventType == EventType.GET_ACL) {
            repositoryEvent.setUuid((Uuid)args[0]);
        }
        if (eventType == EventType.ADD_ACL || eventType == EventType.REMOVE_ACL || eventType == EventType.UPDATE_ACL) {
            // applyDefaultAcl takes a Uuid and a Boolean flag rather than lists. A null flag would
            // throw here.
            if (methodName.equals("applyDefaultAcl")) {
                repositoryEvent.setUuid((Uuid)args[0]);
                if (args[1].equals(true)) {
                    repositoryEvent.setRemoveExistingAcl(true);
                } else {
                    repositoryEvent.setRemoveExistingAcl(false);
                }
            } else {
                repositoryEvent.setUuids((List)args[0]);
                repositoryEvent.setPrincipalWithActions((List)args[1]);
            }
        }
        if (eventType == EventType.CHANGE_OWNERSHIP) {
            // The first argument decides the target: a Uuid, a List of uuids, or a String current
            // owner. Any other type leaves all three unset.
            repositoryEvent.setNewOwner((String)args[1]);
            if (args[0] instanceof Uuid) {
                repositoryEvent.setUuid((Uuid)args[0]);
            }
            if (args[0] instanceof List) {
                repositoryEvent.setUuids((List)args[0]);
            }
            if (args[0] instanceof String) {
                repositoryEvent.setCurrentOwner((String)args[0]);
            }

        }

        if (eventPlacement == EventPlacement.POST) {
            if (repositoryException != null) {
                repositoryEvent.setException(repositoryException);
                repositoryEvent.setError(true);
            }

            // A returned artifact replaces the artifact and sdm name set above for the POST event.
            if (retVal instanceof ArtifactBase) {
                ArtifactBase artifact = (ArtifactBase)retVal;
                repositoryEvent.setArtifact(artifact);

                repositoryEvent.setSdmName(artifact.get_artifactSdmName());
            }
        }
        return repositoryEvent;
    }

    /**
     * Find all properties which are not filtered out by part selecor and copy values from source artifact to target.
     *
     * @param target       ArtifactBase with some properties set (from update command). All non-initialized properties will be initialized
     *                     from source artifact
     * @param source       ArtifactBase loaded from the repository
     * @param partSelector Selector of properties which are initialized from update command. Properties will not be copied from
     *                     source artifact to target for only properties from this selector.
     */
    private void fillNotInitializedProperties(final ArtifactBase target, final ArtifactBase source,
                                              final ArtifactPartSelector partSelector) {

        ArtifactPartSelector aps = partSelector;
        if (aps == null) {
            // With no selector every property counts as selected, so only uninitialized properties
            // get stored values.
            aps = ArtifactPartSelector.ALL_PROPERTIES;
        }
        List<String> partSelectorProperties = aps.evaluatePropertiesNames(target.getArtifactDescriptor());

        for (PropertyDescriptor pd : target.getArtifactDescriptor().enumerateProperties()) {
            String propertyName = pd.getPropertyName();
            // relationships and system properties are not copied
            if (pd.isRelationship() || pd.isSystemProperty()) {
                continue;
            }
            // Copies a value when the target lacks it or the property is outside the selector.
            // Example: with selector {name} and target having name and description set,
            // description is overwritten from source and name is kept.
            if (!target.isPropertyInitialized(propertyName) || !(partSelectorProperties.contains(propertyName))) {
                target.setProperty(propertyName, source.getProperty(propertyName));
            }
        }
    }

    /**
     * Create array of method parameter values. Each parameter which was modified in PRE handler is replaced by correspondent
     * parameter from repository event.
     *
     * @param args            Array of method parameters.
     * @param repositoryEvent event which was handled by all handlers.
     * @return new array of arguments for method
     */
    private Object[] createArguments(Object[] args, RepositoryEventImpl repositoryEvent) {
        // The array is modified in place and returned. Only non-null arguments of the listed types
        // are replaced, each with the event's current value, which may be null. For an UPDATE
        // without data, that null replaces the ArtifactData argument.
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof ArtifactData) {
                args[i] = repositoryEvent.getData();
            } else if (args[i] instanceof FindCommand) {
                args[i] = repositoryEvent.getFindCommand();
            } else if (args[i] instanceof GetCommand) {
                args[i] = repositoryEvent.getGetCommand();
            } else if (args[i] instanceof UpdateCommand) {
                args[i] = repositoryEvent.getUpdateCommand();
            }

            // check if delete is called with inPlace flag and if event handler modified this flag
            if (i == 2 && (repositoryEvent.getType() == EventType.DELETE || repositoryEvent.getType() == EventType.UNDELETE)) {
                args[i] = repositoryEvent.isInPlace();
            }

        }
        return args;
    }

    public EventListenerManagerImpl getEventListenerManager() {
        return eventListenerManager;
    }

    public void setEventListenerManager(EventListenerManagerImpl eventListenerManager) {
        this.eventListenerManager = eventListenerManager;
    }

    public void setArtifactDao(ArtifactDao artifactDao) {
        this.artifactDao = artifactDao;
    }
}
