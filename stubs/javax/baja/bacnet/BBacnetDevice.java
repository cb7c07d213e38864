/* Stand-in of the Niagara host API, written from this module's calls: a BACnet device, with its points and alarm extensions. */
package javax.baja.bacnet;

import javax.baja.bacnet.alarm.BBacnetAlarmDeviceExt;
import javax.baja.bacnet.point.BBacnetPointDeviceExt;
import javax.baja.driver.BDevice;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetDevice extends BDevice {
  public static final Property points = newProperty(0, new BBacnetPointDeviceExt(), null);
  public static final Property alarms = newProperty(0, new BBacnetAlarmDeviceExt(), null);
  public static final Type TYPE = Sys.loadType(BBacnetDevice.class);

  public BBacnetPointDeviceExt getPoints() { return (BBacnetPointDeviceExt) get(points); }

  public BBacnetAlarmDeviceExt getAlarms() { return (BBacnetAlarmDeviceExt) get(alarms); }
}
