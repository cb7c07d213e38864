/* Stand-in of the Niagara host API, written from this module's calls: one alarm, with its alarm class and alarm data. */
package javax.baja.alarm;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.baja.sys.BObject;
import javax.baja.sys.BValue;

public class BAlarmRecord extends BValue {
  private final UUID uuid = UUID.randomUUID();
  private final Map<String, BObject> alarmData = new LinkedHashMap<>();
  private String alarmClass = "";

  public UUID getUuid() { return uuid; }

  public String getAlarmClass() { return alarmClass; }

  public void setAlarmClass(String alarmClass) { this.alarmClass = alarmClass; }

  /** The alarm data value of that name, else null. */
  public BObject getAlarmFacet(String name) { return alarmData.get(name); }

  public void addAlarmFacet(String name, BObject value) { alarmData.put(name, value); }

  @Override
  public String toString() { return "BAlarmRecord " + uuid + " class=" + alarmClass + " data=" + alarmData; }
}
