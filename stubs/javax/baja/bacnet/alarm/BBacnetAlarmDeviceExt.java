/* Stand-in of the Niagara host API, written from this module's calls: a BACnet device's alarm extension. */
package javax.baja.bacnet.alarm;

import javax.baja.sys.BComponent;

public class BBacnetAlarmDeviceExt extends BComponent {}
