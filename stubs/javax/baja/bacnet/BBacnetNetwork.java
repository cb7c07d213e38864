/* Stand-in of the Niagara host API, written from this module's calls: the BACnet driver's network, with its worker. */
package javax.baja.bacnet;

import javax.baja.bacnet.util.BBacnetWorker;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetNetwork extends BDeviceNetwork {
  public static final Property worker = newProperty(0, new BBacnetWorker(), null);
  public static final Type TYPE = Sys.loadType(BBacnetNetwork.class);

  public BBacnetWorker getWorker() { return (BBacnetWorker) get(worker); }
}
