/* Stand-in of the Niagara host API, written from this module's calls: a descriptor that a driver executes; execute is the stand-in's import. */
package javax.baja.driver.util;

import java.util.logging.Logger;

import javax.baja.driver.BDevice;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;

public class BAbstractDescriptor extends BComponent {
  public static final Property enabled = newProperty(0, true, null);
  public static final Action execute = newAction(0, null);
  private static final Logger log = Logger.getLogger(BAbstractDescriptor.class.getName());
  private volatile BAbsTime lastExecuted = BAbsTime.DEFAULT;

  /** Records the time of the import on this descriptor and logs it, with the thread that ran it. */
  public void doExecute() {
    lastExecuted = BAbsTime.now();
    log.info("executed " + getSlotPathOrd() + " on " + Thread.currentThread().getName());
  }

  public BAbsTime getLastExecuted() { return lastExecuted; }

  /** The device above this descriptor, else null. */
  public BDevice getDevice() {
    BComponent c = getParent();
    while (c != null && !(c instanceof BDevice)) { c = c.getParent(); }
    return (BDevice) c;
  }

  public boolean isUnoperational() { return !getBoolean(enabled); }

  public BStatus getStatus() { return getBoolean(enabled) ? BStatus.ok : BStatus.disabled; }
}
