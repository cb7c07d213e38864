/* Stand-in of the Niagara host API, written from this module's calls: runs what its queue hands it until stopped. */
package javax.baja.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Worker implements Runnable {
  private static final Logger log = Logger.getLogger("sys.worker");
  private final CoalesceQueue queue;
  private volatile Thread thread;

  public Worker(CoalesceQueue queue) { this.queue = queue; }

  void start(String name) {
    thread = new Thread(this, name);
    thread.setDaemon(true);
    thread.start();
  }

  void stop() {
    Thread running = thread;
    thread = null;
    if (running != null) { running.interrupt(); }
  }

  @Override
  public void run() {
    while (thread == Thread.currentThread()) {
      Runnable item;
      try {
        item = queue.dequeue();
      } catch (InterruptedException e) {
        return;
      }
      try {
        item.run();
      } catch (RuntimeException e) {
        log.log(Level.WARNING, Thread.currentThread().getName() + " failed on " + item, e);
      }
    }
  }
}
