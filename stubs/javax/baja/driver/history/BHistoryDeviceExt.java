/* Stand-in of the Niagara host API, written from this module's calls: a device's history extension, holding its descriptors. */
package javax.baja.driver.history;

import java.util.ArrayList;
import java.util.List;

import javax.baja.driver.util.BDescriptor;
import javax.baja.driver.util.BDescriptorState;
import javax.baja.sys.BComponent;

public class BHistoryDeviceExt extends BComponent {
  /** Its descriptors in that state, in slot order. */
  public BDescriptor[] getDescriptors(BDescriptorState state) {
    List<BDescriptor> found = new ArrayList<>();
    for (BDescriptor d : getChildren(BDescriptor.class)) {
      if (d.getState() == state) { found.add(d); }
    }
    return found.toArray(new BDescriptor[0]);
  }
}
