/* Stand-in of the Niagara host API, written from this module's calls: a bounded queue that holds an item once while it waits. */
package javax.baja.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CoalesceQueue {
  private final BlockingQueue<Runnable> items;

  public CoalesceQueue(int max) { items = new LinkedBlockingQueue<>(max); }

  /** Queues the item unless an equal one still waits; a full queue throws IllegalStateException. */
  public synchronized void enqueue(Runnable item) {
    if (!items.contains(item)) { items.add(item); }
  }

  Runnable dequeue() throws InterruptedException { return items.take(); }
}
