/* Stand-in of the Niagara host API, written from this module's calls: the station's registry of types, services and the auditor. */
package javax.baja.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.security.Auditor;

public final class Sys {
  private static final Map<Class<?>, Type> TYPES = new ConcurrentHashMap<>();
  static volatile BStation station;
  private static volatile Auditor auditor;

  private Sys() {}

  public static Type loadType(Class<?> cls) { return TYPES.computeIfAbsent(cls, Type::new); }

  /** The last station started, which stays after it stops. */
  public static BStation getStation() { return station; }

  /** The first component of that type in the station, else null. */
  public static BComponent getService(Type type) {
    if (station == null) { return null; }
    for (BComponent c : station.getTree()) {
      if (c.getType().is(type)) { return c; }
    }
    return null;
  }

  public static Auditor getAuditor() { return auditor; }

  /** The host's own call: installs the station's auditor, or none with null. */
  public static void setAuditor(Auditor a) { auditor = a; }
}
