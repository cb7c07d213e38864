/*
 * Checks that Log.audit hands an AuditEvent to the station auditor, naming the user from the
 * supplier or "bacnetAlarmRouter" when the supplier is null or gives null. When no auditor is set,
 * nothing is recorded.
 */
package com.obrelix.addons.bacnet.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.baja.security.AuditEvent;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;

import org.junit.After;
import org.junit.Test;

public class LogTest {
  @After
  public void removeAuditor() { Sys.setAuditor(null); }

  @Test
  public void auditRecordsTheUserOrTheAddOnThroughTheStationAuditor() {
    List<AuditEvent> events = new ArrayList<>();
    Sys.setAuditor(events::add);
    Log.audit(() -> new BUser("alice"), "changed", "AHU1", "enabled", "true", BString.make("false"));
    // Null old and new values come through as null, not as empty strings.
    Log.audit(() -> null, "changed", "AHU1", "enabled", null, null);
    Log.audit(null, "added", "AHU1", "NC5", "a", BString.make("b"));

    AuditEvent first = events.get(0);
    assertEquals("changed AHU1 enabled true false alice", first.operation + ' ' + first.target + ' ' + first.slotName
        + ' ' + first.oldValue + ' ' + first.value + ' ' + first.userName);
    assertEquals("null null bacnetAlarmRouter", events.get(1).oldValue + ' ' + events.get(1).value + ' ' + events.get(1).userName);
    assertEquals("bacnetAlarmRouter", events.get(2).userName);

    Sys.setAuditor(null);
    // With the auditor removed, this call adds nothing, so the count stays 3.
    Log.audit(null, "changed", "AHU1", "enabled", "true", BString.make("false"));
    assertEquals(3, events.size());
  }
}
