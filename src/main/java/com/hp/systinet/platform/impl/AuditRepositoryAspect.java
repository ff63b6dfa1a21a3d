/*
 * Audits every method of RepositoryServiceWriteImpl. It runs the call first, then in a finally
 * block decides whether an audit event is needed. The method name is matched to the @RaisedEvent
 * annotation on the RepositoryServiceWrite interface. Create, update, delete, undelete and purge
 * calls then get a localized detail text and a UUID taken from the first argument. The event is
 * passed to EventDispatcher whether the call returned or threw.
 */
package com.hp.systinet.platform.impl;

import com.hp.systinet.audit.Event;
import com.hp.systinet.audit.EventDispatcher;
import com.hp.systinet.audit.EventFactory;
import com.hp.systinet.audit.EventResult;
import com.hp.systinet.platform.RepositoryServiceWrite;
import com.hp.systinet.platform.l10n.L10nRepository;
import com.hp.systinet.repository.command.DeleteCommand;
import com.hp.systinet.repository.command.UndeleteCommand;
import com.hp.systinet.repository.command.UpdateCommand;
import com.hp.systinet.repository.events.EventType;
import com.hp.systinet.repository.events.RaisedEvent;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;

@Aspect
@Order(150)
public class AuditRepositoryAspect {

  @Autowired(required = true)
  private EventFactory eventFactory;

  @Around("execution(* com.hp.systinet.platform.impl.RepositoryServiceWriteImpl.*(..))")
  public Object aroundServiceMethod(ProceedingJoinPoint pjp) throws Throwable {

    // This stays null on success. A non-null value later marks the event as ERROR.
    String error = null;
    try {
      return pjp.proceed(pjp.getArgs());
    } catch (Throwable e) {
      // The message is kept when present and toString is used otherwise. The same exception is
      // rethrown unchanged, so callers see the original failure.
      error = e.getMessage() != null ? e.getMessage() : e.toString();
      throw e;
    } finally {

      String detail = null;
      RepositoryArtifactAuditEvent ec = null;

      // Methods without a @RaisedEvent on the interface, or with an event type outside the five
      // handled here, leave ec null and fire no event.
      EventType et = getEventtype(pjp.getSignature().getName());
      if (et != null) {
        if (et.equals(EventType.CREATE)) {
          detail = new L10nRepository("audit_artifact_create").getString();
          ec = RepositoryArtifactAuditEvent.CREATE;
        } else if (et.equals(EventType.UPDATE)) {
          detail = new L10nRepository("audit_artifact_update").getString();
          ec = RepositoryArtifactAuditEvent.UPDATE;
        } else if (et.equals(EventType.DELETE)) {
          detail = new L10nRepository("audit_artifact_delete").getString();
          ec = RepositoryArtifactAuditEvent.DELETE;
        } else if (et.equals(EventType.UNDELETE)) {
          detail = new L10nRepository("audit_artifact_undelete").getString();
          ec = RepositoryArtifactAuditEvent.UNDELETE;
        } else if (et.equals(EventType.PURGE)) {
          detail = new L10nRepository("audit_artifact_purge").getString();
          ec = RepositoryArtifactAuditEvent.PURGE;
        }


        if (ec != null) {

          EventResult result;

          if (error != null) {
            result = EventResult.ERROR;
            // The error text is appended to the localized detail after a comma and the localized
            // error label. For example, a failed delete produces detail of the form "<delete
            // text>,<error label><message>".
            detail += ("," + new L10nRepository("audit_artifact_error").getString() + error);
          } else {
            result = EventResult.INFO;
          }

          // The UUID is formatted as UUID='…'. When no UUID can be derived, the literal text null
          // appears between the quotes.
          Uuid uuid = getUuid(pjp.getArgs());

          Event event = eventFactory.createEvent(RepositoryArtifactAuditEvent.getBaseDescriptor(), ec,
              result, "UUID='" + (uuid != null ? uuid.toString() : "null") + "'", detail);
          EventDispatcher.fire(event);
        }
      }
    }
  }

  /**
   * The checks are independent ifs rather than else-if. If an argument matched more than one type,
   * the last matching branch would win. A first argument of any other type yields null.
   */
  Uuid getUuid(Object[] args) {
    Uuid uuid = null;
    Object firstArg = args[0];
    if (firstArg instanceof Uuid) {
      uuid = (Uuid)firstArg;
    }
    if (firstArg instanceof ArtifactBase) {
      uuid = ((ArtifactBase)firstArg).get_uuid();
    }
    if (firstArg instanceof UpdateCommand) {
      uuid = ((UpdateCommand)firstArg).getArtifact().get_uuid();
    }
    if (firstArg instanceof DeleteCommand) {
      uuid = ((DeleteCommand)firstArg).getUuid();
    }
    if (firstArg instanceof UndeleteCommand) {
      uuid = ((UndeleteCommand)firstArg).getUuid();
    }
    return uuid;
  }

  /**
   * Matches by name only, so overloads share the first annotated method found in getMethods order.
   * A method with no annotation returns null.
   */
  private EventType getEventtype(String methodName) {

    Method[] methods = RepositoryServiceWrite.class.getMethods();

    for (Method method : methods) {
      if (method.getName().equals(methodName)) {
        if (method.getAnnotation(RaisedEvent.class) != null) {
          return method.getAnnotation(RaisedEvent.class).type();
        }
      }
    }
    return null;
  }

}
