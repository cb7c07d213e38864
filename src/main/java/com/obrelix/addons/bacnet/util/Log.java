package com.obrelix.addons.bacnet.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.security.AuditEvent;
import javax.baja.security.Auditor;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

/**
 * Helper class to store common log values
 *
 */
public final class Log {

  private static final String LOG_PREFIX = "bacnetAlarmRouter";

  private static final String DEFAULT_AUDIT_USERNAME = "bacnetAlarmRouter";
  private static final String NULL = "null";

  private Log() {}

  /**
   * Get a child log
   *
   * @param name the name to postfix to the logger name
   * @return the {@link Logger} instance
   */
  public static Logger child(String name) {
    // For example, child("trend") gives "bacnetAlarmRouter.trend", which sits under the add-on
    // logger in the dotted name hierarchy.
    return Logger.getLogger(LOG_PREFIX + "." + name);
  }

  /**
   * Spit out the stack trace of the current thread to the {@link #log}. If
   * not loggable, do nothing.
   */
  public static void debugStack() {
    // The Exception is built only when FINEST is on, so the stack capture costs nothing otherwise.
    if (log.isLoggable(Level.FINEST))
      debugStack(log, new Exception());
  }

  /**
   * The cleanest way to output the given stack to log. If not loggable, do
   * nothing.
   *
   * @param log the log to output the message at {@link Level#FINEST} to
   * @param e the exception pre-constructed that has the stack and message.
   */
  public static void debugStack(Logger log, Exception e) {
    if (log.isLoggable(Level.FINEST))
      log.log(Level.FINEST, "Stack Trace: ", e);
  }


  /**
   * Audit a change in a value
   *
   * @param cx the context (used to determine the user)
   * @param event the constant event name
   * @param target the name of the object that changed
   * @param slotName the name of the slot that changed
   * @param old the old value of the slot
   * @param value the new value of a slot
   */
  public static void audit(Context cx, String event, String target, String slotName, String old, BValue value) {
    Auditor auditor = Sys.getAuditor();
    // With no auditor installed, nothing is recorded.
    if (auditor == null)
      return;

    // Missing old or new values are audited as the text "null".
    if (value == null)
      value = BString.make(NULL);
    if (old == null)
      old = NULL;
    // A missing context or user is recorded under the add-on's default name.
    String username = cx == null || cx.getUser() == null ? DEFAULT_AUDIT_USERNAME : cx.getUser().getUsername();

    AuditEvent auditEvent = new AuditEvent(event, target, slotName, old, value.toString(), username);

    auditor.audit(auditEvent);
  }
  /**
   * Convenient log for this add-on
   */
  public static final Logger log = Logger.getLogger(LOG_PREFIX);
}
