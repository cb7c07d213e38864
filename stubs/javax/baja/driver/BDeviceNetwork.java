/* Stand-in of the Niagara host API, written from this module's calls: a driver network, with its status and devices. */
package javax.baja.driver;

import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BDeviceNetwork extends BComponent {
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BStatus getStatus() { return (BStatus) get(status); }

  public boolean isDisabled() { return getStatus() == BStatus.disabled; }

  public boolean isDown() { return getStatus() == BStatus.down; }

  public boolean isFatalFault() { return getStatus() == BStatus.fault; }

  public BDevice[] getDevices() { return getChildren(BDevice.class); }
}
