/*
 * Tests the alarm class reassigner by driving it the way the BACnet driver would: each test builds
 * a station with device AHU1 holding the points analogInput 1 and binaryInput 3, a reassigner with
 * NC5 mapped to critical and NC6 to maintenance, and starts the station. Records then go in
 * through the device's event processor, and the alarm classes the alarm service received for that
 * record come back out. Most tests read these results as "dropped", "routed once" or "routed
 * twice".
 */
package com.obrelix.addons.bacnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.obrelix.addons.bacnet.example.Main;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.control.BControlPoint;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.IllegalChildException;
import javax.baja.sys.IllegalParentException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BBacnetAlarmClassReassignerTest {
  /**
   * Expected results of route: the class a record gets from the NC5 child, the class an unmatched
   * record keeps, and the empty list for a record that never reached the alarm service.
   */
  private static final List<String> CRITICAL = Arrays.asList("critical");
  private static final List<String> FALLBACK = Arrays.asList("defaultAlarmClass");
  private static final List<String> NOWHERE = Arrays.asList();

  private final BStation station = new BStation();
  private BBacnetDevice ahu;
  private BControlPoint zoneTemp;
  private BBacnetAlarmClassReassigner reassigner;

  @Before
  public void start() {
    ahu = Main.device(Main.network(station, 4), "AHU1");
    zoneTemp = Main.point(ahu, "Zone$20Temp", "analogInput", 1);
    Main.point(ahu, "Fan", "binaryInput", 3);
    reassigner = new BBacnetAlarmClassReassigner();
    ahu.add("AlarmReassigner", reassigner, 0);
    Main.reassign(reassigner, 5, "critical");
    Main.reassign(reassigner, 6, "maintenance");
    // The station starts only after the reassigner and its children are in place; the first test
    // expects that start to be what puts the event processor into the alarm extension.
    station.start();
  }

  @After
  public void stop() { station.stop(); }

  /** Hands the record to the device's event processor; gives the alarm class of each time it reached the alarm service. */
  private List<String> route(BAlarmRecord record) {
    Main.processor(ahu).routeAlarm(record);
    // Records are matched by identity, so records routed by earlier calls in the same test never
    // count, and a list of two would mean one record was submitted twice.
    return ((BAlarmService) station.get("AlarmService")).getRecords().stream()
        .filter(r -> r == record).map(BAlarmRecord::getAlarmClass).collect(Collectors.toList());
  }

  private List<String> route(String objectId, String nc) { return route(Main.record(objectId, nc)); }

  @Test
  public void startPutsOneProcessorInTheAlarmExtensionThatRemovalTakesOut() {
    BCustomBacnetEventProcessor[] processors = ahu.getAlarms().getChildren(BCustomBacnetEventProcessor.class);
    assertEquals(1, processors.length);
    // The processor's name is built from the reassigner's name and its handle, and its ord
    // resolves back to this reassigner.
    assertEquals("AlarmReassigner$2d" + reassigner.getHandle(), processors[0].getName());
    assertSame(reassigner, processors[0].getReassignerOrd().get(station));

    // A stop and restart must leave the same single processor and not add a second one.
    station.stop();
    station.start();
    assertArrayEquals(processors, ahu.getAlarms().getChildren(BCustomBacnetEventProcessor.class));

    ahu.remove("AlarmReassigner");
    assertEquals(0, ahu.getAlarms().getChildren(BCustomBacnetEventProcessor.class).length);
  }

  @Test
  public void routesOnceByNotificationClassToTheFirstMatchingChild() {
    // A second child also mapped to NC5, added after NC5, must not change the result: only the
    // first matching child routes, and only once.
    BNCAlarmClassReassign second = new BNCAlarmClassReassign();
    second.setNCAlarmClass(5);
    second.setAlarmClass("other");
    reassigner.add("secondNC5", second, 0);

    assertEquals(CRITICAL, route("analogInput:1", "5"));
    assertEquals(Arrays.asList("maintenance"), route("analogInput:1", "6"));
  }

  @Test
  public void unmatchedOrDisabledGoesToTheFallbackAndNotRunningDrops() {
    // NC 7 has no child, "abc" is not a number and null means no NC facet; all three keep the
    // fallback class.
    assertEquals(FALLBACK, route("analogInput:1", "7"));
    assertEquals(FALLBACK, route("analogInput:1", "abc"));
    assertEquals(FALLBACK, route("analogInput:1", null));
    // A disabled reassigner skips its children even for NC 5.
    reassigner.setEnabled(false);
    assertEquals(FALLBACK, route("analogInput:1", "5"));

    // Once the station stops, records are dropped instead of routed.
    station.stop();
    assertEquals(NOWHERE, route("analogInput:1", "5"));
  }

  @Test
  public void filtersAlarmsFromUnknownObjects() {
    // analogInput 99 matches no point, so the record is dropped and the discard count goes from 0
    // to 1.
    reassigner.setFilterAlarmsFromUnknownObjects(true);
    assertEquals(NOWHERE, route("analogInput:99", "5"));
    assertEquals(1, reassigner.getNumberDiscarded());
    assertEquals(CRITICAL, route("analogInput:1", "5"));
    // A notificationClass object is expected to pass the filter although no point has that id.
    assertEquals(CRITICAL, route("notificationClass:2", "5"));

    // A record without an objectId counts as an error: dropped and counted (2) unless
    // filterAlarmsOnError is set, in which case it is routed and the count stays 2.
    assertEquals(NOWHERE, route(null, "5"));
    assertEquals(2, reassigner.getNumberDiscarded());
    reassigner.setFilterAlarmsOnError(true);
    assertEquals(CRITICAL, route(null, "5"));
    assertEquals(2, reassigner.getNumberDiscarded());
  }

  @Test
  public void revisesSourceNameAndHyperlinkFromTheKnownPointOnly() {
    reassigner.setReplaceSourcenameWithDisplayname(true);
    reassigner.setSetAlarmHyperlink(true);
    BAlarmRecord known = Main.record("analogInput:1", "5");
    assertEquals(CRITICAL, route(known));
    // The display name of the slot Zone$20Temp is expected to be "Zone Temp".
    assertEquals("Zone Temp", known.getAlarmFacet("sourceName").toString());
    assertEquals(zoneTemp.getSlotPathOrd().toString(), known.getAlarmFacet("hyperlinkOrd").toString());

    BAlarmRecord unknown = Main.record("analogInput:99", "5");
    // A record from an unknown point is still routed by its NC but gets neither facet.
    assertEquals(CRITICAL, route(unknown));
    assertNull(unknown.getAlarmFacet("sourceName"));
    assertNull(unknown.getAlarmFacet("hyperlinkOrd"));
  }

  @Test
  public void childRoutingResetsTheDeprecatedAlarmPriority() {
    reassigner.setUseBacnetAlarmPriority(true);
    // The fallback route for NC 7 leaves the flag set; only routing through a child clears it.
    route("analogInput:1", "7");
    assertTrue(reassigner.getUseBacnetAlarmPriority());
    route("analogInput:1", "5");
    assertFalse(reassigner.getUseBacnetAlarmPriority());
  }

  @Test
  public void placementIsOneReassignerPerBacnetDeviceWithOnlyNotificationClassChildren() {
    // Only one reassigner may sit on a device, and none directly on the station.
    IllegalParentException single = assertThrows(IllegalParentException.class,
        () -> ahu.add("second", new BBacnetAlarmClassReassigner(), 0));
    assertEquals("This device already has an alarm class reassigner.", single.getMessage());
    assertThrows(IllegalParentException.class, () -> station.add("reassigner", new BBacnetAlarmClassReassigner(), 0));

    // The reassigner accepts only BNCAlarmClassReassign children; those accept no children and
    // cannot sit on a device.
    IllegalChildException noChild = assertThrows(IllegalChildException.class, () -> reassigner.add("kid", new BComponent(), 0));
    assertEquals("BacnetAlarmClassReassigner does not accept this child.", noChild.getMessage());
    BComponent nc5 = (BComponent) reassigner.get("NC5");
    assertThrows(IllegalChildException.class, () -> nc5.add("kid", new BNCAlarmClassReassign(), 0));
    assertThrows(IllegalParentException.class, () -> ahu.add("nc", new BNCAlarmClassReassign(), 0));
  }

  @Test
  public void objectIdIsReadWithColonUnderscoreOrSpace() {
    BBacnetObjectIdentifier ai2331 = BBacnetObjectIdentifier.make(0, 2331);
    assertEquals(ai2331, FilterUtil.resolveBacnetObjectId(Main.record("analogInput:2331", null)));
    assertEquals(ai2331, FilterUtil.resolveBacnetObjectId(Main.record("analogInput_2331", null)));
    assertEquals(ai2331, FilterUtil.resolveBacnetObjectId(Main.record("analogInput 2331", null)));
    // With no objectId facet, resolving gives null instead of throwing.
    assertNull(FilterUtil.resolveBacnetObjectId(Main.record(null, "5")));
  }
}
