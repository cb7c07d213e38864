/* Stand-in of the Niagara host API, written from this module's calls: a component that owns a worker thread while it runs. */
package javax.baja.util;

import javax.baja.sys.BComponent;

public abstract class BWorker extends BComponent {
  public abstract Worker getWorker();

  @Override
  public void started() throws Exception { startWorker(); }

  @Override
  public void stopped() throws Exception { stopWorker(); }

  /** Starts the worker on a daemon thread named by this component's slot path. */
  public void startWorker() { getWorker().start(getSlotPathOrd().toString()); }

  public void stopWorker() { getWorker().stop(); }
}
