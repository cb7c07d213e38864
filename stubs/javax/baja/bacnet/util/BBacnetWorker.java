/* Stand-in of the Niagara host API, written from this module's calls: the BACnet network's worker, which runs what is posted to it. */
package javax.baja.bacnet.util;

import javax.baja.bacnet.util.worker.BBacnetWorkerPool;
import javax.baja.util.BWorker;
import javax.baja.util.CoalesceQueue;
import javax.baja.util.Worker;

public class BBacnetWorker extends BWorker {
  private CoalesceQueue queue;
  private Worker worker;

  @Override
  public synchronized Worker getWorker() {
    if (worker == null) {
      queue = new CoalesceQueue(Integer.MAX_VALUE);
      worker = new Worker(queue);
    }
    return worker;
  }

  /** True when it holds a worker pool. */
  public boolean hasWorkerPool() { return getChildren(BBacnetWorkerPool.class).length > 0; }

  public void post(Runnable r) {
    getWorker();
    queue.enqueue(r);
  }
}
