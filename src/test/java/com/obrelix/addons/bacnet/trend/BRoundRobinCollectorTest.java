/*
 * Tests the round-robin collector on a network of four devices: D1 with histories a and b, D2 with
 * c, D3 with an empty extension, and D4 with d and e in two extensions. Executed imports are seen
 * through the log handler that the static block registers once for the class. The IMPORTS list is
 * therefore shared by all tests and is cleared before each. The collect helper starts a collection
 * and polls until the metrics record an end time and the expected number of imports has been
 * logged, since imports run on worker threads after collect returns.
 */
package com.obrelix.addons.bacnet.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.obrelix.addons.bacnet.example.Main;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.util.worker.BBacnetWorkerPool;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.driver.history.BHistoryDeviceExt;
import javax.baja.driver.util.BAbstractDescriptor;
import javax.baja.status.BStatus;
import javax.baja.sys.AlreadyParentedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.IllegalParentException;
import javax.baja.sys.NotRunningException;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.Worker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BRoundRobinCollectorTest {
  /** The imports that the BACnet worker has executed, in order, as the stand-in logs them. */
  private static final List<String> IMPORTS = new CopyOnWriteArrayList<>();

  static { Main.onImport(IMPORTS::add); }

  private final BStation station = new BStation();
  private BBacnetNetwork net;
  private BRoundRobinCollector collector;
  private BHistoryDeviceExt d1Histories;

  @Before
  public void start() {
    IMPORTS.clear();
    net = Main.network(station, 4);
    d1Histories = Main.histories(Main.device(net, "D1"), "histories", "a", "b");
    Main.histories(Main.device(net, "D2"), "histories", "c");
    Main.histories(Main.device(net, "D3"), "histories");
    BBacnetDevice d4 = Main.device(net, "D4");
    Main.histories(d4, "histories", "d");
    Main.histories(d4, "moreHistories", "e");
    collector = new BRoundRobinCollector();
    net.add("RoundRobinCollector", collector, 0);
    station.start();
  }

  @After
  public void stop() { station.stop(); }

  private static String imported(String device, String history) {
    // The log message the worker writes for each import; note it names the histories extension
    // only.
    return "executed slot:/BacnetNetwork/" + device + "/histories/" + history + " on slot:/BacnetNetwork/worker";
  }

  /** Invokes collect and waits for the collection to end and for that many imports. */
  private BCollectorMetrics collect(int imports) throws InterruptedException {
    collector.collect();
    BCollectorMetrics metrics = collector.getMetrics();
    // Both conditions are needed: the end time alone could be set before the last import is
    // logged, and the count alone before the metrics are final.
    assertTrue(Main.await(() -> metrics.getLastEndTime() != BAbsTime.DEFAULT && IMPORTS.size() == imports));
    return metrics;
  }

  private BCollectorBatching batch(int afterHistories, long sleepMillis) {
    // Batching sleeps for sleepMillis after every afterHistories histories.
    BCollectorBatching batching = collector.getBatching();
    batching.setEnableBatching(true);
    batching.setAfterHistories(afterHistories);
    batching.setSleepFor(BRelTime.make(sleepMillis));
    return batching;
  }

  @Test
  public void collectImportsOneHistoryOfEachDeviceInTurnOnTheBacnetWorker() throws Exception {
    BCollectorMetrics metrics = collect(3);
    // Histories are taken one device at a time in turn: D1's b, then D2's c, then back to D1 for
    // a; nothing from D3 or D4 is expected.
    assertEquals(Arrays.asList(imported("D1", "b"), imported("D2", "c"), imported("D1", "a")), IMPORTS);
    assertFalse(metrics.getActive());
    assertEquals(3, metrics.getTargetIndex());
    assertEquals(3, metrics.getCurrentIndex());
    assertNotSame(BAbsTime.DEFAULT, metrics.getLastStartTime());
    // The total duration must equal the span from the last start time to the last end time.
    assertEquals(metrics.getLastStartTime().delta(metrics.getLastEndTime()).getMillis(), metrics.getLastTotalDuration().getMillis());
  }

  @Test
  public void collectRefusesAnUnusableNetworkOrWorker() {
    // Each unusable status is refused with a message naming that status.
    for (BStatus status : new BStatus[] { BStatus.disabled, BStatus.down, BStatus.fault }) {
      net.set(BDeviceNetwork.status, status, null);
      assertEquals("Aborting: Network is in " + status, assertThrows(BajaRuntimeException.class, collector::collect).getMessage());
    }
    net.set(BDeviceNetwork.status, BStatus.ok, null);
    // With no pool, and then with a pool of only one thread, collect is refused before anything is
    // imported.
    net.getWorker().remove("pool");
    assertEquals("The BACnet network worker has no worker pool.", assertThrows(BajaRuntimeException.class, collector::collect).getMessage());
    BBacnetWorkerPool pool = new BBacnetWorkerPool();
    pool.setMaxThreads(1);
    net.getWorker().add("pool", pool, 0);
    assertEquals("The BACnet worker pool needs at least 2 threads.", assertThrows(BajaRuntimeException.class, collector::collect).getMessage());

    // Once another station has started, collect is expected to fail to find its network.
    new BStation().start();
    assertEquals("BACnet network not found", assertThrows(BajaRuntimeException.class, collector::collect).getMessage());
  }

  @Test
  public void aDisabledHistoryIsSkippedAndTheOthersImported() throws Exception {
    BAbstractDescriptor a = (BAbstractDescriptor) d1Histories.get("a");
    a.setBoolean(BAbstractDescriptor.enabled, false, null);
    // With a disabled, only two imports happen, yet the current index still reaches 3, so skipped
    // histories count toward the index.
    BCollectorMetrics metrics = collect(2);
    assertEquals(Arrays.asList(imported("D1", "b"), imported("D2", "c")), IMPORTS);
    assertSame(BAbsTime.DEFAULT, a.getLastExecuted());
    assertEquals(3, metrics.getCurrentIndex());
  }

  @Test
  public void batchingSleepsAfterEveryBatchAndRecordsItsDuration() throws Exception {
    // Three histories in batches of two sleep once, after the second, so the total is at least 300
    // ms and below the 600 ms of two sleeps.
    BCollectorBatching batching = batch(2, 300);
    long total = collect(3).getLastTotalDuration().getMillis();
    assertTrue("slept once: " + total, total >= 300 && total < 600);
    assertNotSame(BRelTime.DEFAULT, batching.getLastBatchDuration());
    // One batch ran, so its average equals its last duration.
    assertEquals(batching.getLastBatchDuration().getMillis(), batching.getAverageBatchDuration().getMillis());

    // Batching counts as disabled when afterHistories is 0 or the sleep is 0, even with
    // enableBatching set.
    batching.setAfterHistories(0);
    assertFalse(batching.isBatchingEnabled());
    batching.setAfterHistories(2);
    batching.setSleepFor(BRelTime.make(0));
    assertFalse(batching.isBatchingEnabled());

    // afterHistories lowered below the count the batch has reached: the next history ends it.
    batching.setSleepFor(BRelTime.make(300));
    batching.setAfterHistories(3);
    // With afterHistories at 3, this first call only counts one history and does not sleep.
    batching.executeBatchSleepLogic();
    batching.setAfterHistories(1);
    long start = System.currentTimeMillis();
    batching.executeBatchSleepLogic();
    assertTrue(System.currentTimeMillis() - start >= 300);
  }

  @Test
  public void abortEndsARunningCollection() throws Exception {
    // Batches of one with a 500 ms sleep: the worker sleeps right after the first import, and
    // abort lands during that sleep, leaving index 1 of 3 and one import.
    batch(1, 500);
    collector.collect();
    assertTrue(Main.await(() -> IMPORTS.size() == 1));
    collector.abort();
    BCollectorMetrics metrics = collector.getMetrics();
    assertTrue(Main.await(() -> metrics.getLastEndTime() != BAbsTime.DEFAULT));
    assertFalse(metrics.getActive());
    assertEquals(1, metrics.getCurrentIndex());
    assertEquals(3, metrics.getTargetIndex());
    assertEquals(1, IMPORTS.size());
  }

  @Test
  public void aNewQueueSizeRebuildsTheRunningWorkerAndPostingNeedsItRunning() throws Exception {
    BCollectionWorker worker = collector.getWorker();
    Worker oldWorker = worker.worker;
    CoalesceQueue oldQueue = worker.queue;
    // Changing the queue size on a running worker replaces both the worker and its queue, and a
    // collection must still import all three histories.
    worker.setMaxQueueSize(5);
    assertNotSame(oldWorker, worker.worker);
    assertNotSame(oldQueue, worker.queue);
    collect(3);

    // A collection worker that was never started refuses any post.
    assertThrows(NotRunningException.class, () -> new BCollectionWorker().postAsync(() -> {}));
  }

  @Test
  public void placementIsOneCollectorPerBacnetNetworkWithItsOwnParts() {
    // The network already holds a collector, so a second one fails as already parented; the
    // collector may not sit on the station, and metrics and batching may not sit outside a
    // collector.
    assertThrows(AlreadyParentedException.class, () -> net.add("second", new BRoundRobinCollector(), 0));
    assertThrows(IllegalParentException.class, () -> station.add("collector", new BRoundRobinCollector(), 0));
    assertThrows(IllegalParentException.class, () -> net.add("metrics", new BCollectorMetrics(), 0));
    assertThrows(IllegalParentException.class, () -> net.add("batching", new BCollectorBatching(), 0));
  }
}
