/* Stand-in of the Niagara host API, written from this module's calls: a BACnet device's points. */
package javax.baja.bacnet.point;

import java.util.ArrayList;
import java.util.List;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.control.BControlPoint;
import javax.baja.sys.BComponent;

public class BBacnetPointDeviceExt extends BComponent {
  /** The control points below it whose proxy extension is a BACnet one with that object id. */
  public BControlPoint[] findPoints(BBacnetObjectIdentifier id) {
    List<BControlPoint> found = new ArrayList<>();
    for (BComponent c : getTree()) {
      if (c instanceof BControlPoint
          && ((BControlPoint) c).getProxyExt() instanceof BBacnetProxyExt
          && id.equals(((BBacnetProxyExt) ((BControlPoint) c).getProxyExt()).getObjectId())) {
        found.add((BControlPoint) c);
      }
    }
    return found.toArray(new BControlPoint[0]);
  }
}
