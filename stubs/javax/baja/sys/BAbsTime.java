/* Stand-in of the Niagara host API, written from this module's calls: a point in time. */
package javax.baja.sys;

import java.time.Instant;

public final class BAbsTime extends BValue {
  public static final BAbsTime DEFAULT = new BAbsTime(0);
  private final long millis;

  private BAbsTime(long millis) { this.millis = millis; }

  public static BAbsTime now() { return new BAbsTime(System.currentTimeMillis()); }

  /** The time from this one to the given one. */
  public BRelTime delta(BAbsTime to) { return BRelTime.make(to.millis - millis); }

  @Override
  public String toString() { return Instant.ofEpochMilli(millis).toString(); }
}
