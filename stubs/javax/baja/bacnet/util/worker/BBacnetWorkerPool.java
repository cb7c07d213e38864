/* Stand-in of the Niagara host API, written from this module's calls: the BACnet worker's thread pool, by its size. */
package javax.baja.bacnet.util.worker;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BBacnetWorkerPool extends BComponent {
  public static final Property maxThreads = newProperty(0, 1, null);

  public int getMaxThreads() { return getInt(maxThreads); }

  public void setMaxThreads(int v) { setInt(maxThreads, v, null); }
}
