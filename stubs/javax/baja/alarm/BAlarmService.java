/* Stand-in of the Niagara host API, written from this module's calls: the alarm service; the records it keeps are the stand-in's alarm database. */
package javax.baja.alarm;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BAlarmService extends BComponent {
  public static final Type TYPE = Sys.loadType(BAlarmService.class);
  private static final Logger log = Logger.getLogger("alarm");
  private final List<BAlarmRecord> records = new ArrayList<>();

  /** Keeps the record, with the alarm class it carries, and logs it. */
  public synchronized void routeAlarm(BAlarmRecord record) {
    records.add(record);
    log.info("routed to " + record.getAlarmClass() + ": " + record);
  }

  /** Every record routed so far, in order. */
  public synchronized List<BAlarmRecord> getRecords() { return new ArrayList<>(records); }
}
