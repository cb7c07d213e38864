package com.obrelix.addons.bacnet.example;

import com.obrelix.addons.bacnet.BBacnetAlarmClassReassigner;
import com.obrelix.addons.bacnet.BCustomBacnetEventProcessor;
import com.obrelix.addons.bacnet.BNCAlarmClassReassign;
import com.obrelix.addons.bacnet.trend.BCollectorMetrics;
import com.obrelix.addons.bacnet.trend.BRoundRobinCollector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetObjectType;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.bacnet.util.worker.BBacnetWorkerPool;
import javax.baja.control.BControlPoint;
import javax.baja.driver.history.BHistoryDeviceExt;
import javax.baja.driver.history.BHistoryImport;
import javax.baja.driver.util.BAbstractDescriptor;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;

/**
 * The start: does the host's part. It builds a station with an alarm service, a BACnet network
 * and its devices, adds the alarm class reassigner and the round-robin collector, starts the
 * station, hands alarm records to the device's event processor as the BACnet driver would,
 * invokes collect and prints what came back.
 */
public final class Main {

  private Main() {}

  /** Adds an alarm service and a BACnet network whose worker has a pool of that many threads. */
  public static BBacnetNetwork network(BStation station, int poolThreads) {
    station.add("AlarmService", new BAlarmService(), 0);
    BBacnetNetwork net = new BBacnetNetwork();
    station.add("BacnetNetwork", net, 0);
    BBacnetWorkerPool pool = new BBacnetWorkerPool();
    pool.setMaxThreads(poolThreads);
    net.getWorker().add("pool", pool, 0);
    return net;
  }

  public static BBacnetDevice device(BBacnetNetwork net, String name) {
    BBacnetDevice device = new BBacnetDevice();
    net.add(name, device, 0);
    return device;
  }

  /** Adds a point whose BACnet proxy names the object, e.g. analogInput and 1. */
  public static BControlPoint point(BBacnetDevice device, String name, String objectType, int instance) {
    BBacnetProxyExt proxy = new BBacnetProxyExt();
    proxy.setObjectId(BBacnetObjectIdentifier.make(BBacnetObjectType.ordinal(objectType), instance));
    BControlPoint point = new BControlPoint();
    point.add("proxyExt", proxy, 0);
    device.getPoints().add(name, point, 0);
    return point;
  }

  /** Adds a history extension with a history import of each name. */
  public static BHistoryDeviceExt histories(BComponent device, String extName, String... imports) {
    BHistoryDeviceExt ext = new BHistoryDeviceExt();
    for (String name : imports) { ext.add(name, new BHistoryImport(), 0); }
    device.add(extName, ext, 0);
    return ext;
  }

  public static BNCAlarmClassReassign reassign(BBacnetAlarmClassReassigner reassigner, int nc, String alarmClass) {
    BNCAlarmClassReassign child = new BNCAlarmClassReassign();
    child.setNCAlarmClass(nc);
    child.setAlarmClass(alarmClass);
    reassigner.add("NC" + nc, child, 0);
    return child;
  }

  /** An alarm record as the BACnet driver makes it; a null facet is left out. */
  public static BAlarmRecord record(String objectId, String nc) {
    BAlarmRecord record = new BAlarmRecord();
    if (objectId != null) { record.addAlarmFacet("objectId", BString.make(objectId)); }
    if (nc != null) { record.addAlarmFacet("NC", BString.make(nc)); }
    return record;
  }

  /** The event processor that the reassigner put into the device's alarm extension. */
  public static BCustomBacnetEventProcessor processor(BBacnetDevice device) {
    return device.getAlarms().getChildren(BCustomBacnetEventProcessor.class)[0];
  }

  /** Calls back with the message of each history import as the BACnet worker executes it. */
  public static void onImport(Consumer<String> callback) {
    Logger.getLogger(BAbstractDescriptor.class.getName()).addHandler(new Handler() {
      @Override public void publish(LogRecord r) { callback.accept(r.getMessage()); }
      @Override public void flush() {}
      @Override public void close() {}
    });
  }

  /** Waits up to ten seconds for the condition; true when it came. */
  public static boolean await(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) { return false; }
      Thread.sleep(10);
    }
    return true;
  }

  public static void main(String[] args) throws Exception {
    System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s %3$s: %5$s%n");
    BStation station = new BStation();
    BBacnetNetwork net = network(station, 4);
    BBacnetDevice ahu = device(net, "AHU1");
    point(ahu, "Zone$20Temp", "analogInput", 1);
    point(ahu, "Fan", "binaryInput", 3);
    histories(ahu, "histories", "supplyTemp", "returnTemp");
    BBacnetDevice vav = device(net, "VAV2");
    histories(vav, "histories", "zoneTemp");
    BBacnetAlarmClassReassigner reassigner = new BBacnetAlarmClassReassigner();
    reassigner.setFilterAlarmsFromUnknownObjects(true);
    reassigner.setReplaceSourcenameWithDisplayname(true);
    ahu.add("AlarmReassigner", reassigner, 0);
    reassign(reassigner, 5, "critical");
    reassign(reassigner, 6, "maintenance");
    BRoundRobinCollector collector = new BRoundRobinCollector();
    net.add("RoundRobinCollector", collector, 0);
    List<String> imports = new CopyOnWriteArrayList<>();
    onImport(message -> {
      imports.add(message);
      System.out.println("import " + message);
    });
    station.start();

    BCustomBacnetEventProcessor processor = processor(ahu);
    processor.routeAlarm(record("analogInput:1", "5"));
    processor.routeAlarm(record("binaryInput:3", "6"));
    processor.routeAlarm(record("analogInput:1", "7"));
    processor.routeAlarm(record("analogInput:99", "5"));
    for (BAlarmRecord routed : ((BAlarmService) station.get("AlarmService")).getRecords()) {
      System.out.println("alarm " + routed.getAlarmFacet("objectId") + " NC " + routed.getAlarmFacet("NC")
          + " -> " + routed.getAlarmClass() + " (sourceName " + routed.getAlarmFacet("sourceName") + ')');
    }
    System.out.println("numberDiscarded " + reassigner.getNumberDiscarded());

    collector.collect();
    BCollectorMetrics metrics = collector.getMetrics();
    await(() -> metrics.getLastEndTime() != BAbsTime.DEFAULT && imports.size() == metrics.getTargetIndex());
    System.out.println("metrics active " + metrics.getActive() + ", index " + metrics.getCurrentIndex() + " of "
        + metrics.getTargetIndex() + ", start " + metrics.getLastStartTime() + ", end " + metrics.getLastEndTime()
        + ", total " + metrics.getLastTotalDuration());
    station.stop();
  }
}
