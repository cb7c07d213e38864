/* Stand-in of the Niagara host API, written from this module's calls: a point's tie to one BACnet object. */
package javax.baja.bacnet.point;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;

public class BBacnetProxyExt extends BAbstractProxyExt {
  public static final Property objectId = newProperty(0, (BValue) null, null);

  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier) get(objectId); }

  public void setObjectId(BBacnetObjectIdentifier v) { set(objectId, v, null); }
}
